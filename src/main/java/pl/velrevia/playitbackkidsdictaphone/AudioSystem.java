/*
 * Plays back per-key recordings in a loop while a key's play button is held, and lets the current
 * loop finish after release. Keyboard delivers press and release events through onAction. Each key
 * owns one MediaPlayer slot, and the file path is built the same way RecordSystem builds it, so
 * playing key N reads what recording key N wrote. Success and completion set and clear the key's
 * play highlight flag in the shared Keyboard.
 */
package pl.velrevia.playitbackkidsdictaphone;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class AudioSystem implements KeyListener {
    private ScreenController controller;
    /**
     * One slot per key index, sized from Keyboard.MAX_KEYS when constructed; a null entry means no
     * player was ever created or preparing failed.
     */
    private MediaPlayer[] players;

    public AudioSystem(ScreenController _controller) {
        controller = _controller;
        players = new MediaPlayer[Keyboard.MAX_KEYS];
    }

    /**
     * Only play-type events act here, and any action other than ACTION_PRESSED counts as a
     * release.
     */
    @Override
    public void onAction(int action, int type, int keyID) {
        if(type == TYPE_PLAY) {
            if(action == ACTION_PRESSED) {
                Log.d("dictaphone", "AudioSystem:PlayStart:" + keyID);
                startPlaying(keyID);
            } else {
                Log.d("dictaphone", "AudioSystem:PlayEnd:" + keyID);
                stopPlaying(keyID);
            }
        }
    }

    /**
     * Replaces any earlier player for this key, then prepares synchronously and starts a looping
     * player. The highlight flag is set only after start succeeds.
     */
    private void startPlaying(int keyID) {
        if(players[keyID] != null) {
            try {
                // Exceptions are swallowed because the old entry may already have been stopped and
                // released by its completion listener.
                players[keyID].stop();
                players[keyID].release();
            } catch(Exception e) {

            }
            players[keyID] = null;
        }

        players[keyID] = new MediaPlayer();
        String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        // For key 2 this yields the external storage path followed by "/dictaphone_2".
        mFileName += "/" + RecordSystem.fileName + keyID;

        try {
            players[keyID].setDataSource(mFileName);
            players[keyID].prepare();
            // Looping keeps the sound repeating for as long as the button is held; stopPlaying
            // turns it off.
            players[keyID].setLooping(true);
            players[keyID].start();
            controller.keys.playKeysStateForDrawing[keyID] = true;
        } catch (IOException e) {
            Log.e("dictaphone", "prepare() failed");
            players[keyID].release();
            players[keyID] = null;
        }
    }

    private void stopPlaying(int keyID) {
        if(players[keyID] == null) return;
        // Turning looping off lets the current pass play to its end, and only then does the
        // listener stop and release the player and clear the highlight. This means a short tap
        // still plays the whole clip once.
        players[keyID].setLooping(false);
        players[keyID].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private Keyboard keys;
            private int id;

            private MediaPlayer.OnCompletionListener init(Keyboard _keys, int _id) {
                keys = _keys;
                id = _id;
                return this;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mp != null) {
                    try {
                        mp.stop();
                        mp.release();
                    } catch(Exception e) {

                    }
                    controller.keys.playKeysStateForDrawing[id] = false;
                }
            }
        }.init(controller.keys, keyID));
    }
}
