/*
 * Records microphone audio to one file per key while that key's record button is held. Keyboard
 * events arrive through onAction. Only one MediaRecorder exists at a time, so pressing a second
 * record key first ends the current recording. Files use the same path scheme as AudioSystem, so
 * each key plays back its own latest recording. The key's record highlight in the shared Keyboard
 * is set on start and cleared on stop.
 */
package pl.velrevia.playitbackkidsdictaphone;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class RecordSystem implements KeyListener {
    public static String fileName = "dictaphone_";
    /**
     * -1 means nothing is recording; otherwise it holds the key index that owns mRecorder.
     */
    public int currentlyRecording = -1;
    private ScreenController controller;
    MediaRecorder mRecorder;

    public RecordSystem(ScreenController _controller) {
        controller = _controller;
    }

    @Override
    public void onAction(int action, int type, int keyID) {
        if(type == KeyListener.TYPE_RECORD) {
            if(action == ACTION_PRESSED) {
                Log.d("dictaphone", "AudioSystem:RecordStart:" + keyID);
                recordStart(keyID);
            } else {
                Log.d("dictaphone", "AudioSystem:RecordEnd:" + keyID);
                recordStop(keyID);
            }
        }
    }

    private void recordStart(int keyID) {
        // Stops and releases any active recording so that the single recorder field can be reused.
        if(currentlyRecording != -1) {
            recordStop(currentlyRecording);
        }

        currentlyRecording = keyID;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires the audio source before the output format, and the format before
        // the encoder and prepare, so these calls must stay in this order.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/" + fileName + keyID;
        mRecorder.setOutputFile(mFileName);

        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("RecordSystem", "prepare() failed");
            // currentlyRecording already equals keyID here, so recordStop releases the half-built
            // recorder and resets the marker before returning.
            recordStop(keyID);
            return;
        }

        try {
            mRecorder.start();
        } catch (IllegalStateException e) {
            Log.e("RecordSystem", "prepare() failed");
        }

        controller.keys.recordKeysStateForDrawing[keyID] = true;
    }

    private void recordStop(int keyID) {
        // A release from any key other than the recording one leaves the active recorder running.
        // Stop and release failures are ignored so that the field is always cleared.
        if(mRecorder != null && keyID == currentlyRecording) {
            try {
                mRecorder.stop();
            } catch(Exception e) {

            }

            try {
                mRecorder.release();
            } catch(Exception e) {

            }

            mRecorder = null;
        }

        // Clears this key's highlight even when no recorder exists, and the current-recording
        // marker only when it is this key's.
        controller.keys.recordKeysStateForDrawing[keyID] = false;
        if(keyID == currentlyRecording) currentlyRecording = -1;
    }
}
