package uc;

/** An ad's revenue, in dollars. */
public class AdEvent {
    private final double revenue;

    public AdEvent(double revenue) {
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }
}
