/*
 * Resolves an auth method name to an AuthProvider by instantiating a class listed in a fixed
 * name-to-class table through reflection, caching each instance it creates. Callers pass either an
 * AuthType or its name string. Null, empty, unknown or failing names all get a fresh do-nothing
 * provider instead of null.
 */
package app.auth2;

import android.content.Intent;
import android.text.TextUtils;

import auth.core.AuthLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Auth Provider Factory
 */
public class AuthProviderRegistry {
    
    private static final Map<String, AuthProvider> providerCache = new ConcurrentHashMap<>();
    
    /**
     * Filled only by the static block and only read afterwards.
     */
    private static final Map<String, String> providerClassNames = new HashMap<>();
    static {
        providerClassNames.put(AuthType.GOOGLE.getName(), "com.drarania.auth.google.LxGoogleAuthProvider");
        providerClassNames.put(AuthType.FACEBOOK.getName(), "com.drarania.auth.facebook.LxFacebookAuthProvider");
        providerClassNames.put(AuthType.PLAYGAMES.getName(), "com.drarania.auth.playgames.LxPlayGamesV2AuthProvider");
        // The device-id login, for the logout and delete of its session; customLogin signs in with its own
        providerClassNames.put("custom", "app.auth.CustomAuthProvider");
    }
    
    /**
     * Its provider id is empty, and every other method keeps AuthProvider's empty bodies. A new
     * instance is built on each call and never cached.
     */
    private static AuthProvider createEmptyProvider() {
        return new AuthProvider() {
            @Override
            public String getProviderId() {
                return "";
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                
            }
        };
    }

    /**
     * A null type gives the empty provider. Otherwise the lookup is by name string, so new
     * AuthType("google") resolves like AuthType.GOOGLE.
     */
    public static AuthProvider getProviderFor(AuthType authMethod) {
        if (authMethod == null) {
            return createEmptyProvider();
        }
        
        return getProvider(authMethod.getName());
    }

    public static AuthProvider getProvider(String authMethod) {
        if (TextUtils.isEmpty(authMethod)) {
            return createEmptyProvider();
        }

        // On a cache hit the class lookup and reflection are skipped.
        AuthProvider cachedProvider = providerCache.get(authMethod);
        if (cachedProvider != null) {
            return cachedProvider;
        }
        
        String className = providerClassNames.get(authMethod);
        if (className != null) {
            try {
                Class<?> providerClass = Class.forName(className);
                // Needs a no-argument constructor the caller can reach. Errors go to the catch
                // blocks below. A failure is not cached, so each later call retries and logs
                // again.
                AuthProvider provider = (AuthProvider) providerClass.newInstance();
                providerCache.put(authMethod, provider);
                return provider;
            } catch (ClassNotFoundException e) {
                AuthLog.logWarn("Provider module not found: " + authMethod);
            } catch (Exception e) {
                AuthLog.logError("Failed to create provider: " + e.getMessage());
            }
        }
        
        return createEmptyProvider();
    }
}
