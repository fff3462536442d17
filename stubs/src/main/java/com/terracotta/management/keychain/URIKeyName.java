// Stand-in for the maker's keychain library: a keychain key made from a URI.
package com.terracotta.management.keychain;

import java.net.URI;
import java.net.URISyntaxException;

public class URIKeyName {

  private final URI uri;

  public URIKeyName(URI uri) {
    this.uri = uri;
  }

  public URIKeyName(String uri) throws URISyntaxException {
    this(new URI(uri));
  }

  @Override
  public String toString() {
    return uri.toString();
  }
}
