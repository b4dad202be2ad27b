/*
 * Reads an InputStream to its end into a byte array, 1 KB at a time. The stream is left open for
 * the caller to close.
 */
package com.daldato.weather.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        int readCount;

        while ((readCount = is.read(buf, 0, buf.length)) != -1) {
            byteBuffer.write(buf, 0, readCount);
        }
        return byteBuffer.toByteArray();
    }
}
