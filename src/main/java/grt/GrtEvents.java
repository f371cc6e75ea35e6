package grt;

/** GRT's answers to the game. */
public class GrtEvents {
    /** The user's lifetime value so far, in dollars. */
    public interface Callback {
        void onLtv(double ltv);
    }
}
