/*
 * Speaks the latest saved glucose reading aloud from a started service, running the work on a
 * separate thread so onStartCommand returns at once. A start command launches the job only when no
 * earlier run is still alive. The job reads the saved reading, picks a high, low or numeric
 * wording, and hands the sentence to WordToSpeech.
 */
package com.ralrobex.champions.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.WordToSpeech;

public class StickyService extends Service {

    /**
     * A Thread object can be started only once, so onStartCommand swaps in a fresh one after this
     * one has terminated.
     */
    private Thread mThread= new Thread(new Runnable() {
        @Override
        public void run() {
            startJob();
        }
    });

    public StickyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A live thread means a message is still being prepared, so a repeated start command is
        // ignored rather than queued.
        if(mThread != null && ! mThread.isAlive()){
            if(mThread.getState() == Thread.State.TERMINATED){
                mThread= new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startJob();
                    }
                });
            }
            // Reached with either the never-started initial thread or the replacement just built
            // above.
            mThread.start();
        }
        // Not sticky: if the process is killed, the system does not recreate the service on its
        // own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopThread();
    }

    private void startJob(){
        // A missing key yields -1, so when no reading has been saved nothing is spoken.
        float glucose= SharedPrefsHelper.getFloat("current_glucose", -1);
        if(glucose < 0){
            return;
        }
        try {
            String s;
            float g= GlucoseUtil.toUnits(glucose);
            // Both limits go through the same toUnits call as the reading, so a saved 400 gives g
            // equal to toUnits(400) and takes the HI wording, and a saved 40 takes the LO wording.
            if(g >= GlucoseUtil.toUnits(400)){
                s= getString(R.string.yourGlucoseMsg) + getString(R.string.HI);

            }else if(g <= GlucoseUtil.toUnits(40)){
                s= getString(R.string.yourGlucoseMsg) + getString(R.string.LO);

            }else{
                s= getString(R.string.yourGlucoseMsg) + g + SharedPrefsHelper.getGlucoseUnits().toUpperCase();
            }

            new WordToSpeech(getApplicationContext(), s, true);
            stopThread();


        } catch (Exception e) {
            BluConDataBaseHelper.getInstance().addLogError(e);
        }
    }

    private void stopThread(){
        if(mThread != null) {
            mThread.interrupt();
        }
    }

}
