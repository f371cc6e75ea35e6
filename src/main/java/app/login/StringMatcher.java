package app.login;

/**
 * Strategy interface for string matching
 */
public interface StringMatcher {
    /**
     * Each implementation sets its own rule for value against prefix, including null handling.
     */
    boolean matches(String value, String prefix);
}
