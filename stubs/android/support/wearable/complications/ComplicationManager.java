// Stand-in for Wear OS's ComplicationManager: hands complication data to the watch face host, which is not here, so it keeps nothing.
package android.support.wearable.complications;

public class ComplicationManager {

    public void updateComplicationData(int complicationId, ComplicationData data) {
    }

    public void noUpdateRequired(int complicationId) {
    }
}
