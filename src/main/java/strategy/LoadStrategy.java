package strategy;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;

import ads.core.AdUnitInfo;

/** How one placement loads and shows its ads; the show calls give the unit shown, or null. */
public interface LoadStrategy {
    void setListener(IADListener listener);

    void load();

    AdUnitInfo show();

    AdUnitInfo getAdToShow(ViewGroup viewGroup);

    AdUnitInfo isReady();

    AdUnitInfo isValid();

    void pause();

    void resume();

    void destroy();
}
