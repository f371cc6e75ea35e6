/*
 * Render quality tiers from LOW to ULTRA_HIGH plus UNSET, each exposing a lowercase name.
 */
package app.device;

public enum RenderQuality implements Named {
    UNSET("unset"), LOW("low"), MEDIUM("medium"), HIGH("high"), ULTRA_HIGH("ultra_high");

    private final String name;

    RenderQuality(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
