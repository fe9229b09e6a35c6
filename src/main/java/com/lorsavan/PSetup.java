package com.lorsavan;

import android.content.Context;

import com.brasavia.android.util.HelperFileUtil;
import com.library.utilities.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Setup parameters sent by the server ("key=value&..." text) for the default and the active setup
 * name. Each setup's text is cached in getBaseFilePath() + name (written by the splash screen);
 * init and change load those caches. get() reads the default set when useDefault(true) and the
 * active one otherwise; when the two names are equal they share one set.
 */
public class PSetup {
    private static final String DIR = "pSetup";
    private static PSetup instance;

    private final String baseFilePath;
    private final String defaultName;
    private String activeName;
    private HashMap<String, String> defaultValues;
    private HashMap<String, String> activeValues;
    private boolean useDefault;

    private PSetup(String defaultName, String activeName, String filesDir) {
        this.baseFilePath = new File(filesDir, DIR).getPath() + File.separator;
        new File(baseFilePath).mkdirs();
        this.defaultName = defaultName == null ? "" : defaultName;
        this.defaultValues = load(this.defaultName);
        setActive(activeName);
    }

    public static synchronized void init(String defaultName, String activeName, String filesDir) {
        instance = new PSetup(defaultName, activeName, filesDir);
    }

    public static PSetup getInstance() {
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /** True when a setup is loaded and holds values. */
    public static boolean isValid() {
        PSetup setup = instance;
        return setup != null && !setup.isEmpty();
    }

    /** Deletes every cached setup file. */
    public static void deleteAll(Context context) {
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    private void setActive(String name) {
        activeName = name == null ? "" : name;
        activeValues = activeName.equals(defaultName) ? defaultValues : load(activeName);
    }

    private HashMap<String, String> load(String name) {
        File file = new File(baseFilePath + name);
        if (name.length() > 0 && file.isFile()) {
            return StringUtils.getParamsNoDecode(HelperFileUtil.readFile(file.getPath()).trim());
        }
        return new HashMap<>();
    }

    private HashMap<String, String> current() {
        return useDefault && !defaultValues.isEmpty() ? defaultValues : activeValues;
    }

    /** Value of key, "" when absent. */
    public String get(String key) {
        String value = current().get(key);
        return value == null ? "" : value;
    }

    public boolean has(String key) {
        return current().containsKey(key);
    }

    public void put(String key, String value) {
        activeValues.put(key, value);
    }

    /** Adds the values to the active set, replacing those with the same key. */
    public void puts(Map<String, String> values) {
        if (values != null) activeValues.putAll(values);
    }

    public Map<String, String> gets() {
        return current();
    }

    public boolean isEmpty() {
        return current().isEmpty();
    }

    public String active() {
        return activeName;
    }

    public String getDefault() {
        return defaultName;
    }

    public void useDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    /** Makes name the active setup, with the values cached for it. */
    public void change(String name) {
        setActive(name);
    }

    /** Cache folder, ending with a separator. */
    public String getBaseFilePath() {
        return baseFilePath;
    }

    /** "pSetup,paper,issue" for each cached setup that names its paper ("xpaper"). */
    public String[] getPaperNamesFromStoredPsetup() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(baseFilePath).listFiles();
        if (files != null) {
            for (File f : files) {
                HashMap<String, String> values = f.getName().equals(activeName) ? activeValues : load(f.getName());
                String paper = values.get("xpaper");
                if (StringUtils.isStringNullOrEmpty(paper)) continue;
                String issue = values.get("issue");
                names.add(f.getName() + "," + paper + "," + (StringUtils.isStringNullOrEmpty(issue) ? "0" : issue));
            }
        }
        return names.toArray(new String[0]);
    }

    /** The active values as "key=value&..." text. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : activeValues.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
