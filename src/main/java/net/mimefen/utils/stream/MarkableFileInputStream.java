package net.mimefen.utils.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.jetbrains.annotations.NotNull;

/**
 * A file-backed InputStream that supports mark/reset functionality.
 * This implementation uses FileChannel underneath to allow true random access
 * and seeking, overcoming the typical limitations.
 *
 * <p>It allows resetting the stream to a marked position without loading the entire file
 * into memory.</p>
 *
 * <p>Important notes:</p>
 * <ul>
 *   <li>The underlying file must exist and remain unchanged while this stream is in use</li>
 *   <li>Multiple marks are not supported - each new mark() call invalidates previous marks</li>
 *   <li>The readlimit parameter in mark(int) is ignored since we can seek anywhere in the
 *       file</li>
 * </ul>
 */
public class MarkableFileInputStream extends InputStream {
    /**
     * All reads go through this stream. The channel from getChannel shares its file position, so
     * moving the channel moves where the next read starts.
     */
    private final FileInputStream fileInputStream;
    private final FileChannel fileChannel;
    /**
     * -1 means no valid mark. reset refuses to seek until mark succeeds.
     */
    private long markedPosition = -1;
    /**
     * Counted here rather than read from the channel, so getPosition never does I/O. It matches
     * the channel only while every read and skip goes through this class.
     */
    private long position = 0;
    /**
     * mark cannot throw IOException, so a failure is held here and rethrown by the next reset.
     */
    private IOException markException;

    /**
     * Creates a new MarkableFileInputStream for the specified file.
     *
     * @param file the file to read from
     * @throws IOException if the file cannot be opened for reading
     * @throws NullPointerException if file is null
     */
    public MarkableFileInputStream(@NotNull File file) throws IOException {
        this.fileInputStream = new FileInputStream(file);
        this.fileChannel = fileInputStream.getChannel();
    }

    /**
     * Marks the current position in this input stream.
     * A subsequent call to reset regardless of the underlying readlimit will reset the
     * stream to this position.
     *
     * @param readlimit the maximum limit of bytes that can be read before the mark
     *                 position becomes invalid. This parameter is ignored.
     */
    @Override
    public synchronized void mark(int readlimit) {
        try {
            // Takes the position from the channel, not from the counter, so the mark matches the
            // real file offset.
            markedPosition = fileChannel.position();
            markException = null;
        } catch (IOException ex) {
            // A failed mark also clears any earlier mark, so reset cannot fall back to a stale
            // position.
            markedPosition = -1;
            markException = ex;
        }
    }

    /**
     * Tells whether this stream supports the mark() operation.
     *
     * @return always returns true since this implementation supports marking
     */
    @Override
    public boolean markSupported() {
        return true;
    }

    private void throwMarkExceptionIfOccurred() throws IOException {
        if (markException != null) throw markException;
    }

    /**
     * Resets the stream to the most recently marked position.
     *
     * @throws IOException if the stream has not been marked or if an I/O error occurs
     */
    @Override
    public synchronized void reset() throws IOException {
        // Checked first, so the cause of a failed mark surfaces instead of the generic unmarked
        // message.
        throwMarkExceptionIfOccurred();
        if (markedPosition >= 0) {
            // Seeking the shared channel is what makes the next read on fileInputStream resume at
            // the mark.
            fileChannel.position(markedPosition);
            // Keeps the counter in step after the seek.
            position = markedPosition;
        } else {
            throw new IOException("Stream has to be marked before it can be reset!");
        }
    }

    /**
     * Reads the next byte of data from the input stream.
     *
     * @return the next byte of data, or -1 if the end of the stream is reached
     * @throws IOException if an I/O error occurs
     */
    @Override
    public int read() throws IOException {
        var result = fileInputStream.read();
        if (result != -1) {
            // End of stream returns -1 and must not advance the count.
            position++;
        }
        return result;
    }

    /**
     * Reads some bytes from the input stream into the specified byte array.
     *
     * @param b the buffer into which the data is read
     * @return the total number of bytes read into the buffer, or -1 if there is no more data
     * @throws IOException if an I/O error occurs
     * @throws NullPointerException if b is null
     */
    @Override
    public int read(byte @NotNull [] b) throws IOException {
        var count = fileInputStream.read(b);
        // count is -1 at end of stream and 0 for an empty buffer. Only positive counts move the
        // position.
        if (count > 0) {
            position += count;
        }
        return count;
    }

    /**
     * Reads up to len bytes of data from the input stream into an array of bytes.
     *
     * @param b the buffer into which the data is read
     * @param off the start offset in array b at which the data is written
     * @param len the maximum number of bytes to read
     * @return the total number of bytes read into the buffer, or -1 if there is no more data
     * @throws IOException if an I/O error occurs
     * @throws NullPointerException if b is null
     * @throws IndexOutOfBoundsException if off or len are negative, or off+len > b.length
     */
    @Override
    public int read(byte @NotNull [] b, int off, int len) throws IOException {
        var count = fileInputStream.read(b, off, len);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    /**
     * Skips over and discards n bytes of data from this input stream.
     *
     * @param n the number of bytes to be skipped
     * @return the actual number of bytes skipped
     * @throws IOException if an I/O error occurs
     */
    @Override
    public long skip(long n) throws IOException {
        var skipped = fileInputStream.skip(n);
        // Adds the amount actually skipped, which can be less than n, so the counter follows the
        // stream.
        position += skipped;
        return skipped;
    }

    /**
     * Returns an estimate of the number of bytes that can be read from this input stream
     * without blocking by the next invocation of a method for this input stream.
     *
     * @return an estimate of the number of bytes that can be read
     * @throws IOException if an I/O error occurs
     */
    @Override
    public int available() throws IOException {
        return fileInputStream.available();
    }

    /**
     * Closes this input stream and releases any system resources associated with the stream.
     *
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        // Closing the FileInputStream also closes the channel taken from it.
        fileInputStream.close();
    }

    /**
     * @return the current read position in bytes within the file
     */
    public long getPosition() {
        return position;
    }
}
