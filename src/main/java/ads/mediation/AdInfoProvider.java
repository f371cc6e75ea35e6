package ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** A cached ad that can tell what its network says of it. */
public interface AdInfoProvider {
    Bundle getAdInfo(Context context);
}
