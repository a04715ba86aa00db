/*
 * Stand-in for the application server's SSL API type of this name (not served by any registry):
 * decides whether the host name of a URL matches the host name in the server's certificate.
 */
package weblogic.security.SSL;

public interface HostnameVerifierJSSE {

    public boolean verify(String urlHostname, String certHostname);
}
