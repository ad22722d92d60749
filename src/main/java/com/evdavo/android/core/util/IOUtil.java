package com.evdavo.android.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {


    /**
     * Fetches entire contents of an InputStream and returns it as a byte array.
     * <p/>
     * Closes the input stream after it has been read.
     *
     * @param in Given InputStream.
     * @return Byte array with the complete contents.
     * @throws IOException in case of I/O errors.
     */
    public static byte[] toByteArray(final InputStream in) throws IOException {
        final ByteArrayOutputStream contents = new ByteArrayOutputStream();

        try {
            // A null stream returns null, not an empty array.
            if (in != null) {
                // The stream is read in 4096-byte chunks. Example: a 10000-byte stream takes reads
                // of 4096, 4096 and 1808.
                final byte[] bytes = new byte[4096];
                int chunkSize;
                while ((chunkSize = in.read(bytes, 0, bytes.length)) != -1) {
                    contents.write(bytes, 0, chunkSize);
                }

                contents.flush();

                return contents.toByteArray();
            } else {
                return null;
            }
        } finally {
            // The stream is closed even if reading throws. Close errors are swallowed so they
            // cannot replace the result or the original exception.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                //Intentionally left blank
            }
            try {
                contents.close();
            } catch (IOException e) {
                //Intentionally left blank
            }
        }
    }

}
