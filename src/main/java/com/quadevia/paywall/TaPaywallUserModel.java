package com.quadevia.paywall;

/**
 * Credentials and subscription for the paywall user, held as string fields. The key constants are
 * also the JSON field names used by toString and fromJson, so renaming one stops earlier JSON from
 * mapping onto that field.
 */
public class TaPaywallUserModel extends TaPaywallBaseModel {

    private static final String TAG = "PAYWALL_USER_MODEL";

    private static final String USER = "user";
    private static final String TOKEN = "token";
    private static final String EXTID = "extid";
    private static final String PWD = "password";
    private static final String PWD_ENCRYPT = "pwdEncrypt";
    private static final String CHALLENGE = "challenge";
    private static final String SUBSCRIPTION = "subscription";
    private static final String DEFAULT_SUBSCRIPTION = "UNREGISTERED";

    /**
     * Constructor
     */
    public TaPaywallUserModel() {
        super();
        // A new model starts unregistered, so hasValidSubscription is false until another
        // subscription is set. fromJson replaces all fields, this one included.
        setSubscription(getDefaultSubscription());
    }

    /**
     * Set the provided subscription to the model
     *
     * @param subscription Subscription value
     */
    public void setSubscription(String subscription) {
        // A null or empty value is stored, but hasKey treats it as missing.
        setValue(SUBSCRIPTION, subscription);
    }

    /**
     * Get the stored subscription from the model
     *
     * @return Current subscription value
     */
    public String getSubscription() {
        // A missing or empty subscription reads as the default.
        return getValue(SUBSCRIPTION, getDefaultSubscription());
    }

    /**
     * Set the provided encrypted pwd to the model
     *
     * @param pwdEncrypt Encrypted password value
     */
    public void setPwdEncrypt(String pwdEncrypt) {
        setValue(PWD_ENCRYPT, pwdEncrypt);
    }

    /**
     * Get the stored encrypted password from the model
     *
     * @return Current encrypted password value
     */
    String getPwdEncrypt() {
        return getValue(PWD_ENCRYPT, "");
    }

    /**
     * Set the provided pwd to the model
     *
     * @param pwd password value
     */
    void setPwd(String pwd) {
        setValue(PWD, pwd);
    }

    /**
     * Get the stored password from the model
     *
     * @return Current password value
     */
    String getPwd() {
        return getValue(PWD, "");
    }

    /**
     * Set the provided challenge to the model
     *
     * @param challenge Challenge value
     */
    public void setChallenge(String challenge) {
        setValue(CHALLENGE, challenge);
    }

    /**
     * Set the provided user to the model
     *
     * @param user username value
     */
    public void setUser(String user) {
        setValue(USER, user);
    }

    /**
     * Get the stored user from the model
     *
     * @return Current user value
     */
    public String getUser() {
        return getValue(USER, "");
    }

    /**
     * Set the provided extended id to the model
     *
     * @param extid extId value
     */
    void setExtid(String extid) {
        setValue(EXTID, extid);
    }

    /**
     * Get the stored extended id from the model
     *
     * @return Current extId value
     */
    String getExtid() {
        return getValue(EXTID, "");
    }

    /**
     * Set the provided token to the model
     *
     * @param token value
     */
    public void setToken(String token) {
        setValue(TOKEN, token);
    }

    /**
     * Get the stored token from the model
     *
     * @return Current token value
     */
    public String getToken() {
        return getValue(TOKEN, "");
    }

    /**
     * Get the stored challenge from the model
     *
     * @return Current challenge value
     */
    public String getChallenge() {
        return getValue(CHALLENGE, "");
    }

    /**
     * Get current authentication value
     *
     * @return Priority : encrypted password >> token >> password
     */
    String getAuthentication() {
        String result;
        // Getters return "" for missing or empty values, so these checks agree with the has*
        // methods. With both an encrypted password and a token set, the encrypted password wins;
        // with none of the three, the result is "".
        if (!"".equals(getPwdEncrypt())) {
            result = getPwdEncrypt();
        } else if (!"".equals(getToken())) {
            result = getToken();
        }else{
            result = getPwd();
        }
        return result;
    }

    /**
     * Get current password value
     *
     * @return Priority : encrypted password >> password
     */
    String getPassword() {
        // The plain password is used only when no encrypted one is stored.
        return !"".equals(getPwdEncrypt()) ?  getPwdEncrypt(): getPwd();
    }

    /**
     * Checks if the model has any password value
     *
     * @return true if the model has any password value
     */
    boolean hasPassword() {
        return hasPwd() || hasPwdEncrypt();
    }

    /**
     * Checks if the model has any authentication value
     *
     * @return true if the model has any authentication value is given
     */
    boolean hasAuthentication() {
        // A token alone is enough here, though hasPassword would be false.
        return hasPassword() || hasToken();
    }

    /**
     * Checks if the model contains a user value
     *
     * @return true if the model has a valid user
     */
    public boolean hasUser() {
        return hasKey(USER);
    }

    /**
     * Checks if the model contains the value for the encrypted password at the given key
     *
     * @return true if the model contains a valid value for encrypted password
     */
    boolean hasPwdEncrypt() {
        return hasKey(PWD_ENCRYPT);
    }

    /**
     * Checks if the model contains the value for the plain text password at the given key
     *
     * @return true if the model contains a valid value for plain text password
     */
    boolean hasPwd() {
        return hasKey(PWD);
    }

    /**
     * Checks if the model contains the value for the token at the given key
     *
     * @return true if the model contains a valid value for the token
     */
    boolean hasToken() {
        return hasKey(TOKEN);
    }

    /**
     * Checks if the model contains a subscription value
     *
     * @return true if the model contains a valid value for the subscription
     */
    boolean hasSubscription() {
        return hasKey(SUBSCRIPTION);
    }

    /**
     * Checks if the current subscription is the default one
     *
     * @return true if the current subscription is the default one
     */
    private boolean isDefaultSubscription() {
        // Exact, case-sensitive match against the default constant; a missing or empty one reads as the default.
        return getSubscription().equals(DEFAULT_SUBSCRIPTION);
    }

    /**
     * Checks the current subscription is valid
     *
     * @return true if the current subscription is valid
     */
    public boolean hasValidSubscription() {
        return !isDefaultSubscription();
    }

    /**
     * Set the current subscription with a default value
     */
    void resetSubscription() {
        setSubscription(DEFAULT_SUBSCRIPTION);
    }

    /**
     * Get the default subscription
     *
     * @return the default subscription
     */
    public static String getDefaultSubscription() {
        return DEFAULT_SUBSCRIPTION;
    }

    /**
     * The Simple Log Tag
     *
     * @return the tag
     */
    @Override
    String getTag() {
        return TAG;
    }
}
