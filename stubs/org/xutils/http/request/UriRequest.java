// Stand-in for xUtils 3 (not served by a registry here): the request whose response is being parsed.
package org.xutils.http.request;

public class UriRequest {
}
