/*
 * Stand-in for the retrofit fork's in-memory request body.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public class TypedByteArray implements TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    /** fileNames name the body in multipart uploads; not used here. */
    public TypedByteArray(String mimeType, byte[] bytes, String... fileNames) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
