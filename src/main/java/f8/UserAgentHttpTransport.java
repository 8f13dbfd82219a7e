/*
 * Lets a caller set the User-Agent string on an implementing transport.
 */
package f8;

public interface UserAgentHttpTransport {
    void setUserAgent(String userAgent);
}
