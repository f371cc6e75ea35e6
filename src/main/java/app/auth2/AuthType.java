/*
 * Named auth-method tokens. The registry matches them by the getName() string rather than by
 * instance, so any AuthType with a registered name works.
 */
package app.auth2;

/*
 * Auth Type Enumeration
 */
public class AuthType {
    public static final AuthType GOOGLE = new AuthType("google");
    public static final AuthType FACEBOOK = new AuthType("facebook");
    public static final AuthType PLAYGAMES = new AuthType("playgames");
    
    private final String name;
    
    public AuthType(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
}
