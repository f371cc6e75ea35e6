package textio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset LineReader reads: single-byte ASCII, whose lines end at the bytes '\r' and '\n'. */
final class TextCharsets {
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;

    private TextCharsets() {
    }
}
