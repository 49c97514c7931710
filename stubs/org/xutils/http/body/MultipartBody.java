// Stand-in for xUtils 3 (not served by a registry here): a multipart/form-data body of text and file parts.
package org.xutils.http.body;

import org.xutils.common.util.KeyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MultipartBody implements RequestBody {

    private final List<KeyValue> parts;
    private final String charset;
    private final String boundary = "xutils" + Long.toHexString(System.nanoTime());

    public MultipartBody(List<KeyValue> parts, String charset) {
        this.parts = parts;
        this.charset = charset;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (KeyValue part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.key).append('"');
            if (part.value instanceof File) {
                File file = (File) part.value;
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(charset));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                // A value that is not a File is written as its text, while xUtils also sends byte
                // arrays and input streams as binary parts.
                head.append("\r\n\r\n").append(part.value);
                out.write(head.toString().getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }
}
