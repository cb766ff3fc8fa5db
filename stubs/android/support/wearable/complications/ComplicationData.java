// Stand-in for Wear OS's ComplicationData: what a complication shows (type, text, icon, tap action).
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;

    private final int type;
    private ComplicationText shortText;
    private Icon icon;
    private PendingIntent tapAction;

    private ComplicationData(int type) {
        this.type = type;
    }

    public static class Builder {
        private final ComplicationData data;

        public Builder(int type) {
            data = new ComplicationData(type);
        }

        public Builder setShortText(ComplicationText text) {
            data.shortText = text;
            return this;
        }

        public Builder setIcon(Icon icon) {
            data.icon = icon;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            data.tapAction = tapAction;
            return this;
        }

        /**
         * Unlike the support library, build() here checks no required fields and returns the same
         * object that later setter calls still change.
         */
        public ComplicationData build() {
            return data;
        }
    }
}
