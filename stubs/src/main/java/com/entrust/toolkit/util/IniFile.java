/*
 * Stand-in for the Entrust toolkit class of this name (not served by any registry): reads a
 * Windows style ini file ("[Section]" headers and "key=value" lines).
 */
package com.entrust.toolkit.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class IniFile {

    private final HashMap values = new HashMap();

    public IniFile(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0) {
                    values.put(key(section, line.substring(0, eq).trim()), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Returns the value of key in section, or defaultValue when there is none. Section and key
     * names are matched without regard to case.
     */
    public String getString(String section, String key, String defaultValue) {
        String value = (String) values.get(key(section, key));
        return (value == null) ? defaultValue : value;
    }

    private static String key(String section, String key) {
        return section.toLowerCase() + "\n" + key.toLowerCase();
    }
}
