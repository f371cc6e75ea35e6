/*
 * Captures System.out while a JUnit test runs and returns the lines prefixed "UnitySendMessage "
 * with that prefix removed.
 */
package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Collects the messages sent to Unity (the UnityPlayer stand-in prints one line each). */
public class UnityMessages extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        // Kept so after() can put the real stream back.
        original = System.out;
        // Autoflush makes each println reach the buffer before all() reads it.
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** Each message as "gameObject.method message". */
    public List<String> all() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            // Other output is skipped. For example, "UnitySendMessage Game.onAd ok" yields
            // "Game.onAd ok".
            if (line.startsWith("UnitySendMessage ")) {
                messages.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }
}
