/*
 * Estimates a pulse rate from camera preview frames by summing the red channel of each frame,
 * adding that sum to a MeasureStore and counting valleys in the resulting series. measurePulse
 * starts a countdown that, after an initial clip period, samples one frame per tick on a
 * background thread; detectValley then runs against the store under the instance lock. When the
 * countdown ends, the span between the first and last valley timestamps gives beats per minute.
 * Results reach the main handler as messages: what 1 carries display text, 2 the integer bpm, and
 * 3 an error string.
 */
package com.ralrobex.champions.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.model.Measurement;

import java.util.concurrent.CopyOnWriteArrayList;

public class OutputAnalyzer {

    private final Context mContext;
    private final ChartDrawer chartDrawer;
    private final Handler mainHandler;

    /**
     * Tick period in milliseconds; the timer runs for measurementLength ms in total, 15 seconds.
     */
    private final int measurementInterval = 45;
    private final int measurementLength = 15 * 1000;

    /**
     * Milliseconds of initial frames ignored; with 45 ms ticks the first processed tick is the
     * 78th, since 78 × 45 = 3510 is the first product not below 3500.
     */
    private final int clipLength = 3500;

    private MeasureStore store;
    private CountDownTimer timer;

    private int detectedValleys = 0;
    private int ticksPassed = 0;

    private final CopyOnWriteArrayList<Long> valleys = new CopyOnWriteArrayList<>();

    public OutputAnalyzer(Context context, TextureView textureView, Handler mainHandler) {
        this.mContext = context;
        this.chartDrawer = new ChartDrawer(context, textureView);
        this.mainHandler = mainHandler;
    }

    /**
     * Reports a valley when, among the store's last 13 values, the one at index 7 is not above any
     * other and differs from the value just before it; the equality check keeps a flat stretch of
     * equal minima from counting more than once. Returns false until 13 values exist.
     */
    private boolean detectValley() {
        CopyOnWriteArrayList<Measurement<Integer>> lastValuesToAnalyze = store.getLastStdValues(13);

        if (lastValuesToAnalyze.size() < 13) return false;

        int standardDeviationsAmount = 13;
        int middleIndexValue = (int) Math.ceil((double) standardDeviationsAmount / 2);
        int middleValue = lastValuesToAnalyze.get(middleIndexValue).measurement;

        boolean isHighestOrLowest = true;

        for (Measurement<Integer> m : lastValuesToAnalyze) {

            if (m.measurement < middleValue) {
                isHighestOrLowest = false;
                break;
            }
        }

        if (lastValuesToAnalyze.get(middleIndexValue).measurement.equals(lastValuesToAnalyze.get(middleIndexValue-1).measurement))
            return false;

        return isHighestOrLowest;
    }

    public void measurePulse(TextureView textureView) {
        store = new MeasureStore();
        detectedValleys = 0;
        valleys.clear();

        timer = new CountDownTimer(measurementLength, measurementInterval) {
            public void onTick(long millisUntilFinished) {

                // skip the first frames until the clip length has passed
                if (clipLength > ++ticksPassed * measurementInterval) return;

                // Frame reads and summing run off the timer's thread, so several of these threads
                // can overlap; the synchronized block keeps each store update and valley check
                // from interleaving with another.
                new Thread(() -> {

                    final Bitmap bitmap = textureView.getBitmap();
                    final int[] pixels = new int[textureView.getWidth() * textureView.getHeight()];
                    bitmap.getPixels(pixels, 0, textureView.getWidth(), 0, 0, textureView.getWidth(), textureView.getHeight());

                    int redSum = 0;
                    for (int i : pixels) {
                        // Bits 16 to 23 of each ARGB pixel hold the red channel.
                        int red = (i >> 16) & 0xFF;
                        redSum += red;
                    }

                    synchronized (OutputAnalyzer.this) {
                        store.add(redSum);

                        if (detectValley()) {
                            detectedValleys++;
                            valleys.add(store.getLastTimestamp().getTime());
                            sendMessage(1, mContext.getString(R.string.calculating));
                        }
                    }

                    new Thread(() -> chartDrawer.draw(store.getStdValues())).start();
                }).start();
            }



            public void onFinish() {
                if (valleys.size() == 0) {
                    mainHandler.sendMessage(Message.obtain(mainHandler, 3, "No valleys detected - there may be an issue when accessing the camera."));
                    return;
                }

                // Time from the first to the last valley, floored at one second so a single valley
                // or very close timestamps cannot divide by zero.
                final float seconds = Math.max(1.0f, ((valleys.get(valleys.size() - 1) - valleys.get(0)) / 1000.0f));
                // N valleys bound N minus 1 beat intervals; for example, 11 valleys spanning 9.0 s
                // give 60 × 10 / 9 ≈ 66.7, rounded to 67.
                final int bpm = Math.round(60.0f * (detectedValleys - 1) / seconds);
                final String result = bpm + " " + mContext.getString(R.string.bpm);
                sendMessage(1, result);
                sendMessage(2, bpm);
            }
        };

        timer.start();
    }

    /**
     * Does nothing if measurePulse was never called; once cancelled, the timer runs no further
     * ticks and no onFinish.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds a fresh Message with the given code and payload and posts it to the main handler.
     */
    void sendMessage(int what, Object obj) {
        final Message response = new Message();
        response.what = what;
        response.obj = obj;
        mainHandler.sendMessage(response);
    }
}
