// Stand-in for Wear OS's ComplicationText: plain text shown in a complication.
package android.support.wearable.complications;

public class ComplicationText {
    private final CharSequence text;

    private ComplicationText(CharSequence text) {
        this.text = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }
}
