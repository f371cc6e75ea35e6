/*
 * Performance tiers with lowercase names; ordinals run UNSET, LOW, HIGH, MEDIUM, not by rank.
 */
package app.device;

public enum PerformanceLevel implements Named {
    UNSET("unset"), LOW("low"), HIGH("high"), MEDIUM("medium");

    private final String name;

    PerformanceLevel(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
