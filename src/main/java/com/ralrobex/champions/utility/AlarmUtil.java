/*
 * Plays an alarm sound for a glucose alert and opens the snooze screen, replaying the clip until a
 * stop flag in shared preferences is set or five minutes have passed. The player lives in a static
 * field, so the static stopAlarm can end whatever alarm the latest constructor started.
 * BluConService.PLAYAUDIO is raised while the alarm runs and cleared when playback finishes, fails
 * to start or is stopped.
 */
package com.ralrobex.champions.utility;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.activity.SnoozeActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.service.BluConService;

public class AlarmUtil {

    /**
     * Shared by all instances so the static stopAlarm can stop and release the current player.
     */
    private static MediaPlayer mMediaPlayer;
    private BluConDataBaseHelper mBluconDatabaseHelper= null;


    public AlarmUtil(Float glucose, String alarm){
        try {
            mBluconDatabaseHelper= BluConDataBaseHelper.getInstance();
            // Must be set before openSnoozeActivity, which launches the snooze screen only while
            // this flag is true.
            BluConService.PLAYAUDIO= true;
            String audiFileName= Defines.MP3_ROOT_PATH + "alarm2.mp3";
            // Captured once; the completion listener compares against it to cap total replay time.
            final long timeStarts= System.currentTimeMillis();

            openSnoozeActivity(glucose);

            // Only these three alert kinds, matched ignoring case, use alarm.mp3; every other kind
            // keeps alarm2.mp3.
            if( alarm.equalsIgnoreCase("alarmFastDrop")
            ||  alarm.equalsIgnoreCase("alarmBelowLow")
            ||  alarm.equalsIgnoreCase("alarmBelow70")){

                audiFileName= Defines.MP3_ROOT_PATH + "alarm.mp3";
            }

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(audiFileName);
            // prepare() is synchronous, so start() can follow directly; looping is off so the
            // completion listener runs after each play and decides whether to replay.
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();


            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Checked only when a play finishes, so the total can pass 5 minutes by up
                    // to one clip length.
                    if((SharedPrefsHelper.getBoolean("stopAlarm", false)) || ((System.currentTimeMillis() - timeStarts) > Defines.millisecondsFor5Minutes)){
                        // The flag is reset so the next alarm starts without an old stop request.
                        SharedPrefsHelper.setBoolean("stopAlarm", false);
                        BluConService.PLAYAUDIO= false;

                        mp.release();
                        // A later alarm may already have put a new player in the static field, so
                        // it is cleared only while it still refers to this one.
                        if(mMediaPlayer == mp){
                            mMediaPlayer = null;
                        }
                    }else {
                        mMediaPlayer.start();
                    }
                }
            });

        }catch(Exception e){
            // A half-built player is released so the static field never holds a failed instance,
            // and the flag is dropped so no code thinks audio is playing.
            if(mMediaPlayer != null){
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            BluConService.PLAYAUDIO= false;
            mBluconDatabaseHelper.addLogError(e);
        }
    }


    private void openSnoozeActivity(Float glucose){

        if(BluConService.PLAYAUDIO){

            new AppNotification(MyApplication.appContext).updateNotificationButtons();

            Intent intent = new Intent(MyApplication.appContext, SnoozeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("glucose", glucose);
            intent.putExtra("extra", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyApplication.appContext.startActivity(intent);
        }

    }


    /**
     * Callable from anywhere; stops and releases the current player if one exists, then resets
     * both flags so the next alarm starts clean.
     */
    public static void stopAlarm(){
        if(mMediaPlayer != null){
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        SharedPrefsHelper.setBoolean("stopAlarm", false);
        BluConService.PLAYAUDIO= false;
    }

}
