/*
 * Fold postures, including NOT_FOLDABLE and UNSET, each exposing a lowercase name through getName.
 */
package app.device;

public enum FoldState implements Named {
    UNSET("unset"), FOLD("fold"), UNFOLD("unfold"), HALF_FOLD("half_fold"), NOT_FOLDABLE("not_foldable");

    private final String name;

    FoldState(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
