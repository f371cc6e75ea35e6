/*
 * Holds the four millisecond timestamps of one login attempt as doubles. AuthAnalytics subtracts
 * neighbouring values, so a field left unset reads 0, which makes the phase ending there negative
 * and clamped to 0.
 */
package auth.track;

public class LoginTiming {

    private double startTime;
    private double providerTime;
    private double firebaseTime;
    private double serverTime;

    public double getFirebaseTime() {
        return firebaseTime;
    }

    public double getProviderTime() {
        return providerTime;
    }

    public double getServerTime() {
        return serverTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setFirebaseTime(double firebaseTime) {
        this.firebaseTime = firebaseTime;
    }

    public void setProviderTime(double providerTime) {
        this.providerTime = providerTime;
    }

    public void setServerTime(double serverTime) {
        this.serverTime = serverTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }
}
