// Stand-in for xUtils 3 (not served by a registry here): the request whose response is being parsed.
package org.xutils.http.request;

public class UriRequest {
    private final String uri;
    private final int responseCode;

    public UriRequest(String uri, int responseCode) {
        this.uri = uri;
        this.responseCode = responseCode;
    }

    public String getRequestUri() {
        return uri;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
