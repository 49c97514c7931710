// Stand-in for xUtils 3 (not served by a registry here): the address, timeout and body of a request.
package org.xutils.http;

import org.xutils.common.util.KeyValue;
import org.xutils.http.body.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String uri;
    private int connectTimeout = 15000;
    private final List<KeyValue> bodyParams = new ArrayList<>();
    private RequestBody requestBody;
    private boolean multipart;
    private boolean asJsonContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new KeyValue(name, value));
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /** Whether the body parameters go as multipart; a body set with setRequestBody is sent as it is. */
    public void setMultipart(boolean multipart) {
        // Never read in this stub, so the parameters always go as a url-encoded form; xUtils sends
        // them as multipart.
        this.multipart = multipart;
    }

    /** Whether the body parameters go as JSON; a body set with setRequestBody is sent as it is. */
    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    /** The body set, or else the body parameters as a url-encoded form. */
    public RequestBody getRequestBody() {
        if (requestBody != null) {
            return requestBody;
        }
        return new RequestBody() {
            @Override
            public String getContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                StringBuilder form = new StringBuilder();
                for (KeyValue param : bodyParams) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.value), "UTF-8"));
                }
                out.write(form.toString().getBytes("UTF-8"));
            }
        };
    }

    @Override
    public String toString() {
        return uri + " " + bodyParams;
    }
}
