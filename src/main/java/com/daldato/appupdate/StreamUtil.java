package com.daldato.appupdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Stream help class.
 */
public class StreamUtil {

    /**
     * Compressed a string to byte array with GZIP compress format.
     */
    public static byte[] gzipCompress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(out);
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(gout, "UTF-8"));
        bw.write(str);
        bw.flush();
        // Closing the writer closes the GZIP stream, which writes its trailer before the bytes are
        // copied.
        bw.close();
        gout.finish();
        return out.toByteArray();
    }

    /**
     * Get body stream from http response, if server response is gzipped and client can accept
     * gzipped stream, need to convert to GZIPInputStream.
     */
    public static InputStream getResponseStream(HttpEntity entity) throws IllegalStateException, IOException {
        // A null content stream is returned as null.
        InputStream stream = entity.getContent();
        if (stream != null) {
            Header encoding = entity.getContentEncoding();
            if (encoding != null) {
                String encode = encoding.getValue();
                // Substring match, so an encoding such as "x-gzip" is also unwrapped.
                if (encode != null && encode.contains("gzip")) {
                    // Other encodings pass through undecoded.
                    stream = new GZIPInputStream(stream);
                }
            }
        }
        return stream;
    }


    /**
     * Read string from stream.
     *
     * @param inputStream
     * @return String
     * @throws IOException
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder bgStr = new StringBuilder();
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = buffer.readLine();
            // Line terminators are dropped and not re-added, so "a\nb" reads as "ab".
            while (line != null) {
                bgStr.append(line);
                line = buffer.readLine();
            }
        } finally {
            // Closing the reader also closes the caller's input stream.
            buffer.close();
        }
        return bgStr.toString();
    }

}
