/*
 * Collects device figures into a map. It always includes the processor count from the runtime, and
 * adds total RAM from /proc/meminfo when the MemTotal line can be read and parsed.
 */
package com.library.utilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Device capability figures.
 */
public class SystemUtils {

    /** "cores": processor count; "ram": total memory in whole GB (absent when unreadable). */
    public static HashMap<String, Integer> getAndroidInfo() {
        HashMap<String, Integer> info = new HashMap<>();
        info.put("cores", Runtime.getRuntime().availableProcessors());
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // All non-digits are stripped, so "MemTotal: 3881020 kB" gives 3881020.
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    // Converts kB to GB with rounding: 3881020 / 1048576 is about 3.7, stored as
                    // 4.
                    info.put("ram", (int) Math.round(kb / (1024.0 * 1024.0)));
                    break;
                }
            }
        } catch (Exception e) {
            // leave "ram" out
        }
        return info;
    }
}
