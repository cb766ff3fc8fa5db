/*
 * Speaks one phrase through the platform text-to-speech engine, optionally preceded by two beeps.
 * The constructor creates the engine, which calls onInit once it is ready; only then is the
 * language set, the progress listener attached and the phrase spoken. The engine is shut down when
 * the language is unavailable or when the utterance ends, so an instance speaks its phrase at most
 * once. Exceptions from setup and from playback are logged through the database helper rather than
 * thrown.
 */
package com.ralrobex.champions.utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ralrobex.champions.database.BluConDataBaseHelper;

import java.util.Locale;

public class WordToSpeech implements TextToSpeech.OnInitListener {

    private String text;
    private TextToSpeech tts;
    private Context context;
    private boolean isConnected;
    private BluConDataBaseHelper helper;

    public WordToSpeech(Context context, String text, boolean isConnected) {
        this.text = text;
        this.context = context;
        this.isConnected = isConnected;
        tts = new TextToSpeech(context, this);
        helper = BluConDataBaseHelper.getInstance();
    }

    @Override
    public void onInit(int i) {
        // On any status other than SUCCESS nothing is spoken and the engine is left as created.
        if (i == TextToSpeech.SUCCESS) {
            try {
                int result = tts.setLanguage(Locale.US);
                // Missing or unsupported US English data ends the session without speaking.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.shutdown();
                } else {
                    // The engine is shut down once the phrase is spoken or fails.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            tts.shutdown();
                        }

                        @Override
                        public void onError(String utteranceId) {
                            tts.shutdown();
                        }
                    });
                    // When connected, two beeps play before the speech. They play on a thread of
                    // their own, as playAudio blocks until they are done.
                    if(isConnected) {
                        new Thread(() -> {
                            playAudio(context, 2);
                            // The four-argument speak exists from API 22, and its utterance id is
                            // what the progress listener callbacks report; QUEUE_FLUSH drops
                            // anything still queued on the engine.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "0001");
                            else
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        }).start();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "0001");
                        else
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }

                }
            } catch (Exception ex) {
                helper.addLogError(ex);
            }

        }
    }

    /**
     * Plays the beep file loopCount times on the calling thread, sleeping 1100 ms after each
     * start, so the call blocks for about loopCount × 1.1 s; starting the player again after a
     * playback has completed replays the file from the beginning.
     */
    private void playAudio(Context context, int loopCount) {
        try {
            final MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(Defines.MP3_ROOT_PATH + "beep.mp3");
            // prepare loads the file synchronously, so an unreadable source throws here and the
            // error is logged.
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            for (int i = 0; i < loopCount; i++) {
                mMediaPlayer.start();
                Thread.sleep(1100);
            }


            // The player is released when the last playback completes, or at once if it
            // already has.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.release();
                }
            });
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.release();
            }
        } catch (Exception ex) {
            helper.addLogError(ex);
        }
    }
}
