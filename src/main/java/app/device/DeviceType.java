/*
 * Device categories, each carrying the lowercase string that getName returns through Named.
 */
package app.device;

public enum DeviceType implements Named {

    UNSET("unset"), FOLDABLE("foldable"), TABLET("tablet"), MOBILE("mobile");

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
