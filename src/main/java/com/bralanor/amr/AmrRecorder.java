/*
 * Records microphone audio to an AMR-NB file on external storage on a worker thread and shows the
 * live level on an ImageView. The caller sets the file name, starts run on its own thread, and
 * calls setRecording(true) to release it from its wait on lock. setRecording(false) ends the
 * one-second polling loop, after which the recorder is stopped and released; calling
 * setCancel(true) before that makes the file be deleted. The running and cancelled flags are
 * volatile and written under lock, and the level indicator runs on the Handler's thread,
 * rescheduling itself every 300 ms while running.
 */
package com.bralanor.amr;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bralanor.home.R;

import java.io.File;
import java.io.IOException;

public class AmrRecorder implements Runnable {
    
    private MediaRecorder recorder = null;

    private volatile boolean running;

    private volatile boolean cancelled;

    private final Object lock = new Object();

    private String fileName = null;

    private String outputFileName = null;

    private Context context;

    private RecorderCallBack callBack;


    public AmrRecorder(Context context) {
        this.context = context;
        this.recorder = new MediaRecorder();
    }

    public void setCallBack(RecorderCallBack callBack ) {
        this.callBack = callBack ;
    }


    /**
     * If storage is not mounted, outputFileName keeps its previous value, which is null unless it
     * was set earlier. An existing file with the same name is deleted so the recording starts
     * fresh.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        File directory = new File(Environment.getExternalStorageDirectory(), "media/app.example");
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            File myRecAudioFile = new File(directory, fileName);
            if (myRecAudioFile.exists()) {
                myRecAudioFile.delete();
            }
            this.outputFileName = myRecAudioFile.getAbsolutePath();
        }
    }

    /**
     * Source, format, encoder and output file must be set in this order before prepare;
     * MediaRecorder rejects other orders with IllegalStateException.
     */
    public void initialAudioRecords() {

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mRecorder, int what, int extra) {
            }
        });
        // 设置麦克风设备
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputFileName);
    }

    @Override
    public void run() {

        // wait until recording is switched on
        synchronized (lock) {
            // The loop checks running again after each wake, so a notify from setCancel or
            // setOutputFileName does not start recording unless running is true.
            while (true != running) {
                try {

                    lock.wait();

                } catch (InterruptedException e) {
                    throw new IllegalStateException("Wait() interrupted!", e);
                }
            }
        }

        initialAudioRecords();
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abortRecording();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            abortRecording();
            return;
        }
        try {
            recorder.start();
            handler.post(indicatorUpdater);
            // Polls the flag once a second, so the stop happens up to one second after
            // setRecording(false).
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("", "InterruptedException........." );
                }
            }
            // A released MediaRecorder cannot be reused, so each AmrRecorder records only once.
            recorder.stop();
            recorder.reset();
            recorder.release();
            if(cancelled){
                deleteOutputFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            abortRecording();
        }

    }

    /**
     * Clears running so the indicator stops rescheduling, then frees the recorder after a failed
     * prepare or start.
     */
    private void abortRecording() {
        running = false;
        handler.removeCallbacks(indicatorUpdater);
        recorder.release();
    }

    public void onCompletedRecordCallBack(){
        synchronized (lock) {
            if(callBack != null){
                callBack.onCompletedRecordCallBack();
            }
        }
    }

    private ImageView indicatorView;
    /**
     * new Handler() binds to the Looper of the constructing thread, so construct this object on a
     * thread that has one, such as the UI thread; the indicator updates then run there.
     */
    private final Handler handler = new Handler();
    private Runnable indicatorUpdater = new Runnable() {

        @Override
        public void run() {
            updateAmplitudeIndicator();
        }
    };

    private int amplitudeScale = 600;
    private int updateIntervalMs = 300;

    public void setImageIndicator(ImageView indicatorView){
        this.indicatorView = indicatorView;
    }
    private void updateAmplitudeIndicator() {

        if (recorder != null && indicatorView != null) {
            if(running){
                // getMaxAmplitude gives the peak since the last call. E.g. 18000/600 = 30,
                // 20*log10(30) ≈ 29.5, cast to 29, shows amp6. A peak below 1200 gives an
                // amplitude of 0 or 1, a db of 0 and amp1.
                int amplitude = recorder.getMaxAmplitude() / amplitudeScale;
                int db = 0;
                if (amplitude > 1) {
                    db = (int)(20.0 * Math.log10(amplitude));
                }
                Log.v("RECORD", String.valueOf(db));
                if(db > 5 && db < 10){
                    indicatorView.setBackgroundResource(R.drawable.amp2);
                }else if(db >= 10 && db < 15){
                    indicatorView.setBackgroundResource(R.drawable.amp3);
                }else if(db >= 15 && db < 20){
                    indicatorView.setBackgroundResource(R.drawable.amp4);
                }else if(db >= 20 && db < 25){
                    indicatorView.setBackgroundResource(R.drawable.amp5);
                }else if(db >= 25 && db < 30){
                    indicatorView.setBackgroundResource(R.drawable.amp6);
                }
                else if(db >= 30 ){
                    indicatorView.setBackgroundResource(R.drawable.amp7);
                }else{
                    indicatorView.setBackgroundResource(R.drawable.amp1);
                }
                // Rescheduled only while running, so the chain ends on the first tick after
                // recording stops.
                handler.postDelayed(indicatorUpdater, updateIntervalMs);
            }
        }
    }

    /**
     * Only a true value wakes the waiting run; false just lets the recording loop exit.
     */
    public void setRecording(boolean running) {
        synchronized (lock) {
            this.running = running;

            if (this.running) {
                lock.notify();
            }
        }
    }

    public void setCancel(boolean cancelled){
        synchronized (lock) {
            this.cancelled = cancelled;

            if (this.cancelled) {
                lock.notify();
            }
        }
    }

    public boolean isRecording() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * outputFileName must be set, since new File(null) throws NullPointerException.
     */
    public void deleteOutputFile(){
        synchronized (lock) {
            File file = new File(outputFileName);
            if(file.exists()){
                file.delete();
            }
        }
    }

    public void setOutputFileName(String outputFileName) {
        synchronized (lock) {
            this.outputFileName = outputFileName;

            if (running) {
                lock.notify();
            }
        }
    }

    public String outputFileName() {
        synchronized (lock) {
            return outputFileName;
        }
    }

    public int getMaxAmplitude(){
        return recorder.getMaxAmplitude();
    }
}
