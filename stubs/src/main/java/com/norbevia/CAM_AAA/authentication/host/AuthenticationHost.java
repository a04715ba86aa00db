/*
 * Stands in for the native authentication service that hosts the custom provider proxy
 * (com.norbevia.CAM_AAA.authentication.proxy.CustomProviderProxy). It does the host's part and no
 * more: loads the proxy the way the host's JVM does, then calls its static pCAM_AAA_* entry points
 * by name - initialize, configure the namespace of ../configuration/AAA_namespace.xml,
 * authenticate, tell the listeners of the logon, search under the namespace, terminate - and
 * prints each result code and document.
 *
 * Run from the install tree's bin folder: AuthenticationHost [userID password]. Without
 * credentials the provider answers with its prompt for them.
 */
package com.norbevia.CAM_AAA.authentication.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AuthenticationHost {

    private static final String PROXY = "com.norbevia.CAM_AAA.authentication.proxy.CustomProviderProxy";

    private static final String CONFIGURATION = "../configuration/AAA_namespace.xml";

    private static Class proxy;

    public static void main(String[] args) throws Throwable
    {
        HostClassLoader loader = new HostClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        proxy = loader.loadClass(PROXY);

        StringBuffer error = new StringBuffer();
        int rc = call("pCAM_AAA_Initialize", new Object[] { "", error });
        print("pCAM_AAA_Initialize", rc, new StringBuffer[] { error });

        StringBuffer attributes = new StringBuffer();
        String configuration = read(CONFIGURATION);
        rc = call("pCAM_AAA_Configure", new Object[] { configuration, null, attributes, error });
        print("pCAM_AAA_Configure", rc, new StringBuffer[] { attributes, error });
        String namespaceID = between(configuration, "<id>", "</id>");

        String passportID = Long.toHexString(System.currentTimeMillis());
        String userID = args.length > 0 ? args[0] : null;
        String password = args.length > 1 ? args[1] : null;
        StringBuffer response = new StringBuffer();
        rc = call("pCAM_AAA_Authenticate", new Object[] { logonDocument(passportID, namespaceID, userID, password), response });
        print("pCAM_AAA_Authenticate", rc, new StringBuffer[] { response });

        if (rc == 0)
        {
            // The logon went through: the host tells the listeners.
            proxy.getMethod("AuthenticationEvent", new Class[] { String.class })
                .invoke(null, new Object[] { eventDocument(passportID, namespaceID, userID) });

            StringBuffer results = new StringBuffer();
            String search = "<query><searchPath>CAMID(\"" + escape(namespaceID) + "\")//*</searchPath>"
                + "<properties><item>searchPath</item><item>defaultName</item><item>objectClass</item></properties></query>";
            rc = call("pCAM_AAA_Search", new Object[] { response.toString(), search, results, error });
            print("pCAM_AAA_Search", rc, new StringBuffer[] { results, error });
        }

        rc = call("pCAM_AAA_Terminate", new Object[] { "", error });
        print("pCAM_AAA_Terminate", rc, new StringBuffer[] { error });
    }

    private static int call(String name, Object[] args) throws Throwable
    {
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++)
            types[i] = (i == args.length - 1 || args[i] instanceof StringBuffer) ? StringBuffer.class : String.class;
        try
        {
            return ((Integer) proxy.getMethod(name, types).invoke(null, args)).intValue();
        }
        catch (InvocationTargetException e)
        {
            throw e.getTargetException();
        }
    }

    private static void print(String name, int rc, StringBuffer[] documents)
    {
        System.out.println(name + ": " + rc);
        for (int i = 0; i < documents.length; i++)
            if (documents[i].length() > 0)
                System.out.println("  " + documents[i]);
    }

    /**
     * A logon request of the namespace; the user ID and password come as the form fields the
     * provider's prompt names.
     */
    private static String logonDocument(String passportID, String namespaceID, String userID, String password)
    {
        StringBuffer fields = new StringBuffer();
        fields.append(formField("CAMNamespace", namespaceID));
        if (userID != null)
            fields.append(formField("CAMUsername", userID));
        if (password != null)
            fields.append(formField("CAMPassword", password));
        return "<authenticateDocument passportID=\"" + escape(passportID) + "\">"
            + "<bus:biBusHeader xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
            + "<CAM>" + passport(passportID) + "<action>logon</action></CAM>"
            + "<bus:hdrSession><bus:formFieldVars>" + fields + "</bus:formFieldVars></bus:hdrSession>"
            + "</bus:biBusHeader></authenticateDocument>";
    }

    private static String passport(String passportID)
    {
        return "<CAMPassport><id>" + escape(passportID) + "</id></CAMPassport>";
    }

    private static String formField(String name, String value)
    {
        return "<item><name>" + escape(name) + "</name><value>" + escape(value) + "</value></item>";
    }

    private static String eventDocument(String passportID, String namespaceID, String userID)
    {
        return "<authenticateDocument passportID=\"" + escape(passportID) + "\">"
            + "<bus:biBusHeader xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
            + "<CAM>" + passport(passportID) + "<action>logon</action></CAM></bus:biBusHeader>"
            + "<credential><namespace>" + escape(namespaceID) + "</namespace>"
            + "<username>" + escape(userID) + "</username></credential>"
            + "</authenticateDocument>";
    }

    private static String escape(String text)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String between(String text, String start, String end)
    {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from)).trim();
    }

    private static String read(String path) throws IOException
    {
        Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try
        {
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0;)
                sb.append(buf, 0, n);
            return sb.toString();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The host's JVM: the class path jars, and the bin folder (the working directory) as a class
     * path root whose resources may name files beside it with "../", as the proxy does to find its
     * own jar and the AAA folders of the web application.
     */
    static class HostClassLoader extends URLClassLoader {

        HostClassLoader() throws MalformedURLException
        {
            super(classPath(), ClassLoader.getSystemClassLoader().getParent());
        }

        private static URL[] classPath() throws MalformedURLException
        {
            List urls = new ArrayList();
            StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
            while (st.hasMoreTokens())
                urls.add(new File(st.nextToken()).toURI().toURL());
            return (URL[]) urls.toArray(new URL[urls.size()]);
        }

        public URL findResource(String name)
        {
            URL url = super.findResource(name);
            File file = new File(name);
            if (url == null && file.exists())
            {
                try
                {
                    url = file.getCanonicalFile().toURI().toURL();
                }
                catch (IOException e)
                {
                    // not a file the host can name
                }
            }
            return url;
        }
    }
}
