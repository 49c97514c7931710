package com.lorritor;

/** A JSON POST to the SDK's service. */
public class HttpRequest {

    private final String url;
    private final String body;

    /**
     * No checks here; HttpClient sends a null body as an empty one.
     */
    public HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
