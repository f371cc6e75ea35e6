package app.login;

/**
 * Implementation that always returns false
 */
public class NoOpMatcher implements StringMatcher {

    @Override
    public boolean matches(String value, String prefix) {
        // Both arguments are ignored, so even null inputs never throw.
        return false;
    }
}
