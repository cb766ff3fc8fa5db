// Stand-in for the CustomGauge library's gauge view: an arc track with the part from the start value to the current value drawn over it.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int startValue = 0;
    private int endValue = 100;
    private int value;

    public CustomGauge(Context context) {
        this(context, null);
    }

    /**
     * The attributes are ignored: angles, colours and stroke width are fixed and the start value
     * is always 0, whereas the library takes these from its gauge attributes and setters.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        rect.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, paint);
        if (endValue > startValue) {
            float part = Math.max(0, Math.min(1, (value - startValue) / (float) (endValue - startValue)));
            paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
            canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE * part, false, paint);
        }
    }
}
