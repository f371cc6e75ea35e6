package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.minovex.vitastudio.VitaDelegateActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AndroidStart;

/**
 * The Unity host example: Unity's part, no more. Under Robolectric it starts the app from its
 * manifest, launches VitaDelegateActivity as Unity's current activity, then runs a script of Unity
 * calls, one a line:
 * <pre>
 *   com.pkg.Class.method arg...   a public static method (arguments converted to its parameters)
 *   activity.method arg...        a method of the current activity
 *   idle [ms]                     lets queued work run: the main looper, and ms of background work
 * </pre>
 * An argument with spaces is written in single quotes; {@code activity} stands for the current
 * activity, {@code app} for the application and {@code null} for null; array arguments are comma-separated, and an Intent is written
 * as its string extras, {@code key=value;key=value}. Each return value is printed after "<", and each message
 * sent to Unity as "UnitySendMessage gameObject.method message".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final Pattern WORD = Pattern.compile("'([^']*)'|(\\S+)");

    public static void main(String[] args) {
        System.setProperty("unity.script", args[0]);
        Result result = new JUnitCore().run(UnityHostExample.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runScript() throws Exception {
        AndroidStart.complete();
        VitaDelegateActivity activity = Robolectric.buildActivity(VitaDelegateActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        UnityPlayer.currentActivity = activity;
        System.out.println("started " + activity.getClass().getName() + ", views over the player: "
                + activity.getPlayer().getChildCount());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            String call = words.remove(0);
            if (call.equals("idle")) {
                idle(words.isEmpty() ? 0 : Long.parseLong(words.get(0)));
                continue;
            }
            int dot = call.lastIndexOf('.');
            String owner = call.substring(0, dot);
            Object target = owner.equals("activity") ? UnityPlayer.currentActivity : null;
            Class<?> type = target != null ? target.getClass() : Class.forName(owner);
            Method method = find(type, call.substring(dot + 1), words.size(), target == null);
            Object[] values = new Object[words.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(words.get(i), method.getParameterTypes()[i]);
            }
            Object value = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("< " + value);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("views over the player: " + activity.getPlayer().getChildCount());
    }

    private static Method find(Class<?> type, String name, int arity, boolean isStatic) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity
                    && Modifier.isStatic(method.getModifiers()) == isStatic) {
                return method;
            }
        }
        throw new IllegalArgumentException("no public method " + type.getName() + "." + name + " with " + arity + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (word.equals("null")) return null;
        if (word.equals("activity") && type.isInstance(UnityPlayer.currentActivity)) return UnityPlayer.currentActivity;
        if (word.equals("app") && type.isInstance(UnityPlayer.currentActivity.getApplication())) return UnityPlayer.currentActivity.getApplication();
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == String[].class) return word.isEmpty() ? new String[0] : word.split(",");
        if (type == Intent.class) {
            Intent intent = new Intent();
            for (String pair : word.split(";")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            return intent;
        }
        if (type == long[].class) return Arrays.stream(word.split(",")).mapToLong(Long::parseLong).toArray();
        if (type == int[].class) return Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
        return word;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
