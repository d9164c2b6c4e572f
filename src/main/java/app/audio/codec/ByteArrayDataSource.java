/*
 * Serves a whole byte array to Android's media extractor: readAt copies from any requested
 * position, getSize gives the array length, and close has nothing to release.
 */
package app.audio.codec;

import android.media.MediaDataSource;

/**
 * Um arquivo de áudio inteiro em memória, para o MediaExtractor.
 */
public class ByteArrayDataSource extends MediaDataSource {

    private final byte[] data;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= data.length) {
            return -1;
        }
        // Caps the copy at the bytes left. For example, with 100 bytes, position 90 and size 32,
        // only 10 are copied and returned.
        int n = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, n);
        return n;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
    }
}
