package com.torrotix.plugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Used to pass around connection information such as server hostname,
 * port, credentials, proxy settings, etc.
 */
public class HttpConnectionSettings {

    private static final Logger log = Logger.getLogger(HttpConnectionSettings.class);

    // scheme://(host):(port)/
    // scheme is optional
    // port is optional
    private static final Pattern URI_PATTERN = Pattern.compile("^(?:(http|https)://)?([^/:]+)(?::(\\d+))?/?$");

    /**
     * Stays null until setServerAddress succeeds, so the getters that read it throw
     * NullPointerException before that.
     */
    private URI server;
    private String authorizationToken;

    private String proxyHost;
    /**
     * -1 means unspecified, the same convention URI.getPort uses.
     */
    private int proxyPort = -1;
    private String proxyUserName;
    private String proxyPassword;
    private Collection<Pattern> nonProxiedHostPatterns = new HashSet<Pattern>();

    /**
     * @param server the server address to connect to
     * @throws NullPointerException if <code>server</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>server</code> is not a valid address
     */
    public void setServerAddress(String server) {
        if (server == null) {
            throw new NullPointerException("server");
        }

        // Input that URI_PATTERN rejects is reported here as a plain RuntimeException, not
        // IllegalArgumentException.
        URI uri = parseUri(server);

        if (!uri.isAbsolute()) {
            throw new IllegalArgumentException("uri is not absolute: " + server);
        }

        if (uri.getScheme() == null) {
            throw new IllegalArgumentException("uri does not specify a scheme: " + server);
        }

        if (uri.getHost() == null) {
            throw new IllegalArgumentException("uri does not specify a host: " + server);
        }

        this.server = uri;
    }

    /**
     * Returns the assigned server address.
     * @return the server address as a string
     */
    public String getServerAddress() {
        return server.toString();
    }

    /**
     * Return the URI scheme for the server.
     * @return the scheme as a string
     */
    public String getScheme() {
        return server.getScheme();
    }

    /**
     * Returns the server's hostname.
     * @return the hostname as a string
     */
    public String getHostName() {
        return server.getHost();
    }

    /**
     * Returns the port to connect to.
     * @return the port or -1 for the default port
     */
    public int getPort() {
        return server.getPort();
    }

    /**
     * Returns the authorization token.
     * 
     * @return the token
     */
    public String getAuthorizationToken() {
        return authorizationToken;
    }

    /**
     * Sets the authorization token.
     * @param authorizationToken the authorization token
     */
    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public void setProxySettingsFromProperties(Properties properties) {
        String nonProxyHostsProperty = properties.getProperty("http.nonProxyHosts");
        if (nonProxyHostsProperty != null) {
            // Splits on runs of '|', so "localhost||*.example.com" yields two entries; a leading
            // '|' yields an empty piece, which is skipped below.
            String[] nonProxyHosts = nonProxyHostsProperty.split("\\|+");
            for (String patternString : nonProxyHosts) {
                patternString = patternString.trim();
                if (patternString.length() > 0) {
                    try {
                        Pattern pattern = convertExpressionToPattern(patternString);
                        // Patterns accumulate across calls. Pattern has no value equality, so the
                        // same expression loaded twice is stored twice.
                        nonProxiedHostPatterns.add(pattern);
                    }
                    catch (PatternSyntaxException e) {
                        // A bad entry is logged and skipped, and the remaining entries still load.
                        log.error("Invalid nonProxyHost pattern - " + patternString, e);
                    }
                }
            }
        }

        String hostStr = properties.getProperty("http.proxyHost");
        // A missing port becomes "-1", meaning unspecified.
        String portStr = properties.getProperty("http.proxyPort", "-1");
        String username = properties.getProperty("http.proxyUserName");
        // http.proxyUser takes precedence over http.proxyUserName when both are present.
        username = properties.getProperty("http.proxyUser", username);
        String password = properties.getProperty("http.proxyPassword");

        // Host, user and password are overwritten even when absent, which sets them to null.
        setProxyHost(hostStr);
        try {
            // On a non-numeric value the previously set port is kept.
            setProxyPort(Integer.valueOf(portStr));
        }
        catch (NumberFormatException e) {
            log.error("Invalid http.proxyPort property value ("
                    + portStr + " is not a number)", e);
        }
        setProxyUserName(username);
        setProxyPassword(password);
    }

    /**
     * Returns the configured proxy hostname
     * @return the host name or <code>null</code> if it is not configured
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Sets the proxy hostname.
     * @param proxyHost the proxy hostname
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * Returns the proxy port.
     * @return the port or -1 if a proxy port is not specified
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Sets the proxy port.
     * @param proxyPort the port or -1 if the port is unspecified
     */
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Returns the proxy user name.
     * @return the user name
     */
    public String getProxyUserName() {
        return proxyUserName;
    }

    /**
     * Sets the proxy user name.
     * @param proxyUserName the user name
     */
    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    /**
     * Returns the proxy password.
     * @return the password
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Sets the proxy password.
     * @param proxyPassword the password
     */
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Returns a list of patterns to match hostnames against for non-proxied
     * hosts.
     * @return the set of patterns, never <code>null</code>
     */
    public Collection<Pattern> getNonProxyiedHostPatterns() {
        // This is a read-only view of the live set, so later additions show through it.
        return Collections.unmodifiableCollection(nonProxiedHostPatterns);
    }

    /**
     * Determines if the server defined in this object should be accessed
     * using a proxy.
     * @return <code>true</code> if a proxy should be used for this host
     */
    public boolean shouldProxy() {
        String host = getHostName();
        // Without a proxy host nothing is proxied, whatever the patterns say.
        if (host == null || getProxyHost() == null) {
            return false;
        }

        boolean shouldProxy = true;
        for (Pattern nonProxyPattern : getNonProxyiedHostPatterns()) {
            // matches() needs the whole hostname to match and is case-sensitive, so
            // "*.example.com" does not match "example.com".
            if (nonProxyPattern.matcher(host).matches()) {
                shouldProxy = false;
                break;
            }
        }

        return shouldProxy;
    }

    /**
     * Converts an expression (such as *.company.com) to a regular expression
     * pattern (such as .*\.company\.com) so that a hostname can be tested
     * to see if it matches the given pattern.
     *
     * @param patternString the string with the expression
     * @return a regular expression pattern
     * @throws PatternSyntaxException if the expression could not be converted
     *         into <code>patternString</code>
     */
    protected Pattern convertExpressionToPattern(String patternString) throws PatternSyntaxException {
        // Produces a character class of the escaped metacharacters, including backslash; '*' is
        // left out so it survives to the next step.
        String quoteChars = "[".concat("\\.+[]^$?{}|()".replaceAll(".", "\\\\$0")).concat("]"); // escape each character in the list and wrap in [ ]

        // Quoting must come first, or the '.' of the inserted ".*" would be escaped too. Example:
        // "*.example.com" becomes ".*\.example\.com".
        String regexPattern = patternString.replaceAll(quoteChars, "\\\\$0") // quote each character in the list
                                           .replace("*", ".*"); // convert * to .*

        return Pattern.compile(regexPattern);
    }

    /**
     * Returns a URI represented by <code>uri</code>
     * @return a URI
     * @throws RuntimeException if the given uri is invalid
     */
    protected URI parseUri(String uri) {
        Matcher matcher = URI_PATTERN.matcher(uri);
        if (matcher.matches()) {
            String scheme = matcher.group(1);
            String host = matcher.group(2);
            String port = matcher.group(3);
            if (scheme == null) {
                scheme = "http";
            }

            if (port == null) {
                port = "-1";
            }

            try {
                // A port too long for an int throws NumberFormatException here, unwrapped.
                URI result = new URI(scheme, null, host, Integer.valueOf(port),
                        null, null, null);
                return result;
            }
            catch (URISyntaxException e) {
                throw new RuntimeException("invalid url: " + uri, e);
            }
        }

        throw new RuntimeException("invalid url: " + uri);
    }

    /**
     * An alternate way to parse the URI if URI_PATTERN shouldn't be used for
     * some reason.
     */
    protected URI parseUriAlternate(String uri) {
        // URI.create throws IllegalArgumentException on malformed input. Without "//", a bare
        // "example.com" parses as a path and is rejected below.
        URI part = URI.create(uri.trim());
        // an authority-only URI still reports an empty path
        if (part.getPath() != null && part.getPath().length() > 0) {
            throw new IllegalArgumentException("Path is not allowed - " + uri);
        }

        if (part.getQuery() != null) {
            throw new IllegalArgumentException("Query is not allowed - " + uri);
        }

        if (part.getFragment() != null) {
            throw new IllegalArgumentException("Fragment is not allowed - " + uri);
        }

        if (part.getUserInfo() != null) {
            throw new IllegalArgumentException("User Info is not allowed - " + uri);
        }

        String scheme = part.getScheme();
        if (scheme == null) {
            // Only a scheme-relative form such as "//example.com" reaches this default.
            scheme = "http";
        }
        String host = part.getHost();
        if (host == null) {
            throw new IllegalArgumentException("A host is required - " + uri);
        }
        // This is -1 when no port is given.
        int port = part.getPort();

        try {
            URI result = new URI(scheme, null, host, port, null, null, null);
            return result;
        }
        catch (URISyntaxException e) {
            throw new RuntimeException("invalid url: " + uri, e);
        }
    }
}
