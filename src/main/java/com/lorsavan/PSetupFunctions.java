package com.lorsavan;

/**
 * Checks on the loaded setup parameters.
 */
public class PSetupFunctions {

    /** True when the setup enables FCM ("GCMEnabled") or ADM ("ADMEnabled") push with "1". */
    public static boolean pushAreEnabled() {
        PSetup setup = PSetup.getInstance();
        return setup != null && ("1".equals(setup.get("GCMEnabled")) || "1".equals(setup.get("ADMEnabled")));
    }
}
