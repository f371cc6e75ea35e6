package app.login;

/**
 * Implementation of string prefix matching
 */
public class PrefixMatcher implements StringMatcher {

    @Override
    public boolean matches(String value, String prefix) {
        // Throws NullPointerException on a null argument; an empty prefix always matches.
        return value.startsWith(prefix);
    }
}
