/*
 * Stand-in for the content manager's CA data store (the CA certificate folder of the content
 * store), which the crypto library reaches by reflection (casync.CaCacheWrapper) inside a running
 * content manager. No content store is available here: the certificates are kept in a properties
 * file beside the install's other data (../data/cm/cacerts.properties, relative to the bin
 * folder), one entry per key (the Base64 certificate), with a freshness counter that grows on
 * every change.
 */
package com.norbevia.cm.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CMCADataStore {

    private static final String FRESHNESS = "freshness";
    private static final String DATA_PREFIX = "data.";

    private static CMCADataStore s_instance = null;

    private final File file;
    private final Properties data = new Properties();

    public static synchronized CMCADataStore get() throws IOException {
        if (s_instance == null) {
            s_instance = new CMCADataStore(new File(ProductPaths.resolve("../data/cm/cacerts.properties")));
        }
        return s_instance;
    }

    private CMCADataStore(File file) throws IOException {
        this.file = file;
        if (file.isFile()) {
            FileInputStream in = new FileInputStream(file);
            try {
                data.load(in);
            } finally {
                in.close();
            }
        }
    }

    public synchronized void addData(String key, byte[] value) throws IOException {
        String encoded = Base64.getEncoder().encodeToString(value);
        if (!encoded.equals(data.getProperty(DATA_PREFIX + key))) {
            data.setProperty(DATA_PREFIX + key, encoded);
            changed();
        }
    }

    public synchronized boolean deleteData(String key) throws IOException {
        if (data.remove(DATA_PREFIX + key) == null) {
            return false;
        }
        changed();
        return true;
    }

    public synchronized byte[] getData(String key) {
        String encoded = data.getProperty(DATA_PREFIX + key);
        return (encoded == null) ? null : Base64.getDecoder().decode(encoded);
    }

    public synchronized Vector getAllData() {
        Vector all = new Vector();
        String[] keys = getAllDataKeys();
        for (int i = 0; i < keys.length; i++) {
            all.add(getData(keys[i]));
        }
        return all;
    }

    public synchronized String[] getAllDataKeys() {
        Vector keys = new Vector();
        for (Enumeration e = data.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name.startsWith(DATA_PREFIX)) {
                keys.add(name.substring(DATA_PREFIX.length()));
            }
        }
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    public synchronized Integer freshness() {
        return Integer.valueOf(data.getProperty(FRESHNESS, "0"));
    }

    private void changed() throws IOException {
        data.setProperty(FRESHNESS, String.valueOf(freshness().intValue() + 1));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            data.store(out, "CA certificates of the content store");
        } finally {
            out.close();
        }
    }
}
