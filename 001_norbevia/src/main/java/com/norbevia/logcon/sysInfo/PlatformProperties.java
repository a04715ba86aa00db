/*
 * Collects JVM system properties, Runtime figures and the local host name into a <platform>
 * element of property lines, built afresh on every getXmlString call.
 */
package com.norbevia.logcon.sysInfo;

import java.net.InetAddress;

/**
 * The platform the console runs on (operating system, Java, memory, host), as XML for the
 * system configuration view.
 */
public class PlatformProperties
{
    /**
     * Created lazily by the synchronized getInstance; it holds no data, so all callers share one
     * instance.
     */
    private static PlatformProperties oInstance = null;

    private static final String[] PROPERTIES = {
        "os.name", "os.version", "os.arch", "java.version", "java.vendor", "java.home",
        "java.class.path", "user.name", "user.dir", "file.encoding", "user.language" };

    private PlatformProperties()
    {
    }

    public static synchronized PlatformProperties getInstance()
    {
        if (oInstance == null) {
            oInstance = new PlatformProperties();
        }
        return oInstance;
    }

    public String getXmlString()
    {
        StringBuffer oBuffer = new StringBuffer("<platform>\n");
        for (int i = 0; i < PROPERTIES.length; i++) {
            // A property the JVM does not set is written with an empty value.
            add(oBuffer, PROPERTIES[i], System.getProperty(PROPERTIES[i]));
        }
        Runtime oRuntime = Runtime.getRuntime();
        add(oBuffer, "processors", String.valueOf(oRuntime.availableProcessors()));
        // Memory figures are in bytes as Runtime gives them; free and total memory change from
        // call to call.
        add(oBuffer, "maxMemory", String.valueOf(oRuntime.maxMemory()));
        add(oBuffer, "totalMemory", String.valueOf(oRuntime.totalMemory()));
        add(oBuffer, "freeMemory", String.valueOf(oRuntime.freeMemory()));
        try {
            add(oBuffer, "hostName", InetAddress.getLocalHost().getHostName());
        } catch (Exception oException) {
            // A host name that cannot be looked up is written as empty rather than failing the
            // whole element.
            add(oBuffer, "hostName", "");
        }
        return oBuffer.append("</platform>\n").toString();
    }

    private static void add(StringBuffer oBuffer, String oNameString, String oValueString)
    {
        // Escapes & first, then " and <, so a value a"b becomes a&quot;b; names are written as
        // given.
        oBuffer.append("  <property name=\"").append(oNameString).append("\" value=\"")
            .append(oValueString == null ? "" : oValueString.replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;").replaceAll("<", "&lt;"))
            .append("\"/>\n");
    }
}
