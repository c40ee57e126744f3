/*
 * Copies one stream to another through 2048-byte buffers and returns the number of bytes copied.
 * Both streams are always closed when it finishes; a failure while closing is logged instead of
 * thrown.
 */
package com.obnevo.sudoku;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    private static final int BUFFER_SIZE = 2048;

    private IOUtils() {
    }

    public static int copy(
            InputStream input,
            OutputStream output) throws Exception, IOException {
        int count = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int n = 0;
        try {
            // Stops at end of stream; an empty input returns 0.
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(Game.TAG, e.getMessage(), e);
            }
            try {
                in.close();
            } catch (IOException e) {
                Log.e(Game.TAG, e.getMessage(), e);
            }
        }
        return count;
    }
}
