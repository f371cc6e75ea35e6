package textio;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines of text from an {@link InputStream}.
 * <p>
 * <p>This is a wrapper around a private byte array buffer. Data is filled into the buffer from the
 * provided input stream, and then it's exposed as lines of strings.
 */
class LineReader implements Closeable {

    /**
     * Input stream.
     */
    private final InputStream stream;
    /**
     * The charset used to decode data.
     */
    private final Charset charset;
    /**
     * Buffered data is stored here. Set to null after close() is called.
     */
    private byte[] buffer;
    /**
     * Next byte to be read from buffer
     */
    private int bufferPos;
    /**
     * End of buffer. if ==-1 then buffer is at eof.
     */
    private int bufferEnd;

    /**
     * Creates a new reader.
     *
     * @param stream  the input stream to wrap
     * @param charset the character set used when decoding bytes
     * @throws NullPointerException     if {@code stream} or {@code charset} is null
     * @throws IllegalArgumentException if charset is not supported
     */
    public LineReader(InputStream stream, Charset charset) {
        this(stream, 8192, charset);
    }

    /**
     * Creates a new reader.
     *
     * @param stream   the input stream to wrap
     * @param capacity the the capacity of the internal byte buffer, in bytes
     * @param charset  the character set used when decoding bytes
     * @throws NullPointerException     if {@code stream} or {@code charset} is null
     * @throws IllegalArgumentException if {@code capacity < 0} or if charset is not supported
     */
    public LineReader(InputStream stream, int capacity, Charset charset) {
        // Throwing null raises a NullPointerException, so both null arguments fail the same way.
        if (stream == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only TextCharsets.SUPPORTED is accepted. Decoding by this charset's name later therefore
        // treats UnsupportedEncodingException as impossible.
        if (!(charset.equals(TextCharsets.SUPPORTED))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = stream;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * Fills buffer with more data from stream and resets bufferPos to the start of it.
     *
     * @throws EOFException if the end of the stream is reached
     */
    private void fillBuffer() throws IOException {
        // Each refill overwrites the buffer from index 0, so unconsumed bytes must be copied out
        // first.
        int read = stream.read(buffer, 0, buffer.length);
        if (read == -1) {
            throw new EOFException();
        } else {
            bufferPos = 0;
            bufferEnd = read;
        }
    }

    /**
     * Closes the reader, releasing any resources held by it. The underlying input stream is also closed.
     */
    @Override
    public void close() throws IOException {
        // close and readLine lock the same stream, so a close cannot clear the buffer in the
        // middle of a read. A second close is a no-op because buffer is already null.
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Returns true if the end of the input has been reached.
     */
    public boolean isEof() {
        // bufferEnd is set to -1 only just before a refill, and it stays -1 when that refill hits
        // end of stream. It starts at 0, so this is false before the first read.
        return bufferEnd == -1;
    }

    /**
     * Reads the next line.
     * <p>
     * <p>This method does not include the line terminator, that is \r\n or \n
     *
     * @return a string containing the contents of the line, decoded using
     * this reader's charset
     * @throws IOException if the reader is closed or the end of the stream is reached before
     *                     a line terminator
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // This is true both initially (0 >= 0) and once the buffer is used up. An end of
            // stream here surfaces as EOFException.
            if (bufferPos >= bufferEnd) {
                fillBuffer();
            }

            for (int i = bufferPos; i != bufferEnd; ++i) {
                if (buffer[i] == (byte) 0x0A) {
                    // Drop a carriage return before the line feed
                    int start = bufferPos;
                    // For bytes "ab\r\n" at 0..3 with bufferPos 0, i is 3 and end is 2, giving
                    // "ab" and bufferPos 4. The i != start check keeps a bare "\n" from reading a
                    // byte before the line.
                    int end = (i != start && buffer[i - 1] == (byte) 0x0D) ? i - 1 : i;
                    String res = new String(buffer, start, end - start, charset.name());
                    bufferPos = i + 1;
                    return res;
                }
            }

            // The line continues past the buffered data; collect it across refills
            ByteArrayOutputStream out = new ByteArrayOutputStream((bufferEnd - bufferPos) + 80) {
                @Override
                public String toString() {
                    // The CR of a CRLF pair can arrive in an earlier chunk than its LF, so it is
                    // stripped from the collected bytes instead.
                    int length = (count > 0 && buf[count - 1] == 0x0D) ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        // This is unreachable because the constructor accepts only the supported
                        // charset.
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                // The leftover tail is saved before fillBuffer overwrites it.
                out.write(buffer, bufferPos, bufferEnd - bufferPos);
                // If the refill hits end of stream, isEof then reports true. The unterminated tail
                // collected so far is not returned.
                bufferEnd = -1;
                fillBuffer();

                for (int i = bufferPos; i != bufferEnd; ++i) {
                    if (buffer[i] == (byte) 0x0A) {
                        int length = i - bufferPos;
                        if (i != bufferPos) {
                            out.write(buffer, bufferPos, length);
                        }
                        bufferPos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
