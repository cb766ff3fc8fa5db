/*
 * Draws measurement values as a line chart on a TextureView. Each draw locks the view's canvas,
 * fills it with the background colour, finds the smallest and largest values, builds a path
 * through the scaled points, strokes it and posts the canvas.
 */
package com.ralrobex.champions.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.TextureView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.model.Measurement;

import java.util.concurrent.CopyOnWriteArrayList;

class ChartDrawer {
    private final TextureView chartTextureView;
    private final Paint paint = new Paint();
    private final Paint fillWhite = new Paint();

    ChartDrawer(Context context, TextureView chartTextureView) {
        this.chartTextureView = chartTextureView;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.main_color_4));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        fillWhite.setStyle(Paint.Style.FILL);
        fillWhite.setColor(context.getResources().getColor(R.color.main_color_3));
    }

    void draw(CopyOnWriteArrayList<Measurement<Float>> measurements) {
        // lockCanvas gives null while the view's surface is unavailable, so nothing is drawn then.
        Canvas canvas = chartTextureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawPaint(fillWhite);
        Path path = new Path();
        final float width = canvas.getWidth();
        final float height = canvas.getHeight();
        final int size = measurements.size();

        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;
        for (Measurement<Float> measurement : measurements) {
            if (measurement.measurement < min) min = measurement.measurement;
            if (measurement.measurement > max) max = measurement.measurement;
        }

        // Maps values linearly from min at height to max at 0. For example, min 4, max 10, height
        // 600 and value 7 gives 300. Canvas y grows downward, so larger values are flipped to sit higher.
        final float range = max > min ? max - min : 1f;
        float y0 = height - (measurements.get(0).measurement - min) * height / range;
        path.moveTo(0, y0);
        for (int i = 1; i < size; i++) {
            float y = height - (measurements.get(i).measurement - min) * height / range;
            // Points are spaced by index, not time: with 4 points and width 400, x is 0, 100, 200
            // and 300.
            path.lineTo(i * width / size, y);
        }
        canvas.drawPath(path, paint);
        // Posting releases the canvas locked above and shows the new frame.
        chartTextureView.unlockCanvasAndPost(canvas);
    }
}
