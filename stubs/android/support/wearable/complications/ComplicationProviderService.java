// Stand-in for Wear OS's ComplicationProviderService: the Wear OS complication host is not here, so nothing binds to it or asks for updates.
package android.support.wearable.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {

    public abstract void onComplicationUpdate(int complicationId, int dataType, ComplicationManager complicationManager);

    public void onComplicationActivated(int complicationId, int type, ComplicationManager manager) {
    }

    public void onComplicationDeactivated(int complicationId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
