// Stand-in for Wear OS's ProviderUpdateRequester: asks the complication host for fresh data; that host is not here, so the request goes nowhere.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;

public class ProviderUpdateRequester {

    public ProviderUpdateRequester(Context context, ComponentName provider) {
    }

    public void requestUpdateAll() {
    }
}
