/*
 * Splits a string at its first colon and then at its first at sign. It does no decoding, and its
 * only checks are for a non-empty scheme and a non-empty path.
 */
package com.tc.net.core.ssl;

/**
 * A certificate URI of the form scheme:userInfo@path, such as jks:alias@/path/to/keystore.jks. The
 * path is taken as it is, so Windows paths with drive letters and backslashes are accepted.
 */
public class URI {

  private final String scheme;
  private final String userInfo;
  private final String path;

  public URI(String uri) throws URISyntaxException {
    int colon = uri.indexOf(':');
    if (colon <= 0) { throw new URISyntaxException("URI [" + uri + "] has no scheme"); }
    this.scheme = uri.substring(0, colon);
    String rest = uri.substring(colon + 1);
    // With no at sign, userInfo is null and the whole rest is the path: jks:/keys.jks gives scheme
    // jks, no userInfo and path /keys.jks.
    int at = rest.indexOf('@');
    this.userInfo = at < 0 ? null : rest.substring(0, at);
    this.path = rest.substring(at + 1);
    if (path.length() == 0) { throw new URISyntaxException("URI [" + uri + "] has no path"); }
  }

  public String getScheme() {
    return scheme;
  }

  public String getUserInfo() {
    return userInfo;
  }

  public String getPath() {
    return path;
  }

}
