/*
 * Gives each ad format one front over a LoadStrategy. Every method forwards to the strategy fixed
 * at construction, so formats differ only in which strategy their subclass passes in, and the
 * listener, load, show, readiness and lifecycle calls all reach the same instance.
 */
package adunit;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;

import ads.core.AdUnitInfo;
import strategy.LoadStrategy;

/** A placement's ad as AdMixer drives it, through the load strategy of its format. */
public abstract class AdInstance {
    private final LoadStrategy strategy;

    protected AdInstance(LoadStrategy strategy) {
        this.strategy = strategy;
    }

    public void setAdListener(IADListener listener) {
        strategy.setListener(listener);
    }

    public void load() {
        strategy.load();
    }

    public AdUnitInfo show() {
        return strategy.show();
    }

    /**
     * Container-based formats show through getAdToShow with the container instead of show().
     */
    public AdUnitInfo showBanner(ViewGroup container) {
        return strategy.getAdToShow(container);
    }

    public AdUnitInfo isReady() {
        return strategy.isReady();
    }

    public AdUnitInfo isValid() {
        return strategy.isValid();
    }

    public void pause() {
        strategy.pause();
    }

    public void resume() {
        strategy.resume();
    }

    public void destroy() {
        strategy.destroy();
    }
}
