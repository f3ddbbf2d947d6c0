/*
 * Turns multi-touch input into per-key press and release events and draws the active keys. Each
 * frame update samples every touch, marks which of seven play and record buttons are under a
 * finger, and compares that against the previous frame. It then notifies each registered listener
 * once per change and stores the new frame as the baseline. Listeners write the ForDrawing flags
 * back into this object. present later draws only keys whose flag is set. noteState is a per-key
 * frame counter that animates the note image next to active keys.
 */
package pl.velrevia.playitbackkidsdictaphone;

import android.util.Log;

import java.util.ArrayList;

import pl.velrevia.gamelibrary.Game;
import pl.velrevia.gamelibrary.Graphics;
import pl.velrevia.gamelibrary.Pixmap;

public class Keyboard {
    /**
     * Static but not final; every per-key array here and in AudioSystem is sized from it at
     * construction time, so changing it afterwards would leave those arrays short.
     */
    public static int MAX_KEYS = 7;
    public static int MAX_TOUCHES = 10;

    private ArrayList<KeyListener> listeners;

    public int[] recordKeysXMin;
    public int[] recordKeysYMin;
    public int[] recordKeysXMax;
    public int[] recordKeysYMax;
    public int[] playKeysXMin;
    public int[] playKeysYMin;
    public int[] playKeysXMax;
    public int[] playKeysYMax;
    /**
     * Counts frames in the range 0 to 63; update advances it and wraps it back to 0 after 63.
     */
    public int[] noteState;

    /**
     * Previous frame's touch result per key; compare diffs it against the New arrays to detect
     * edges.
     */
    private Boolean[] playKeysState;
    private Boolean[] recordKeysState;

    private Boolean[] playKeysStateNew;
    private Boolean[] recordKeysStateNew;

    /**
     * Written by the listeners, not by touch handling: AudioSystem sets the play flags and
     * RecordSystem sets the record flags. These flags decide what present draws.
     */
    public Boolean[] playKeysStateForDrawing;
    public Boolean[] recordKeysStateForDrawing;

    private Game game;

    public Keyboard(Game _game) {
        listeners = new ArrayList<KeyListener>();

        Log.d("dictaphone", "Keyboard()");

        game = _game;

        noteState = new int[MAX_KEYS];
        initKeyBoundaries();

        playKeysState = new Boolean[MAX_KEYS];
        recordKeysState = new Boolean[MAX_KEYS];

        playKeysStateNew = new Boolean[MAX_KEYS];
        recordKeysStateNew = new Boolean[MAX_KEYS];

        playKeysStateForDrawing = new Boolean[MAX_KEYS];
        recordKeysStateForDrawing = new Boolean[MAX_KEYS];

        for(int i = 0; i < MAX_KEYS; i++) {
            noteState[i] = 0;

            playKeysState[i] = false;
            recordKeysState[i] = false;

            playKeysStateNew[i] = false;
            recordKeysStateNew[i] = false;

            recordKeysStateForDrawing[i] = false;
            playKeysStateForDrawing[i] = false;
        }
    }

    /**
     * Uses hard-coded screen coordinates. All play buttons share the x range 126 to 244 and all
     * record buttons share 265 to 377. Each key index has one y band used by both of its buttons,
     * so key 0 spans 25 to 118 and key 6 spans 755 to 834.
     */
    public void initKeyBoundaries() {
        recordKeysXMin = new int[MAX_KEYS];
        recordKeysYMin = new int[MAX_KEYS];
        recordKeysXMax = new int[MAX_KEYS];
        recordKeysYMax = new int[MAX_KEYS];

        playKeysXMin = new int[MAX_KEYS];
        playKeysYMin = new int[MAX_KEYS];
        playKeysXMax = new int[MAX_KEYS];
        playKeysYMax = new int[MAX_KEYS];

        for(int i = 0; i < MAX_KEYS; i++) {
            recordKeysXMin[i] = 265;
        }
        for(int i = 0; i < MAX_KEYS; i++) {
            recordKeysXMax[i] = 377;
        }

        for(int i = 0; i < MAX_KEYS; i++) {
            playKeysXMin[i] = 126;
        }
        for(int i = 0; i < MAX_KEYS; i++) {
            playKeysXMax[i] = 244;
        }

        recordKeysYMin[0] = 25;
        playKeysYMin[0] = 25;
        recordKeysYMax[0] = 118;
        playKeysYMax[0] = 118;

        recordKeysYMin[1] = 140;
        playKeysYMin[1] = 140;
        recordKeysYMax[1] = 236;
        playKeysYMax[1] = 236;

        recordKeysYMin[2] = 265;
        playKeysYMin[2] = 265;
        recordKeysYMax[2] = 362;
        playKeysYMax[2] = 362;

        recordKeysYMin[3] = 390;
        playKeysYMin[3] = 390;
        recordKeysYMax[3] = 482;
        playKeysYMax[3] = 482;

        recordKeysYMin[4] = 510;
        playKeysYMin[4] = 510;
        recordKeysYMax[4] = 614;
        playKeysYMax[4] = 614;

        recordKeysYMin[5] = 625;
        playKeysYMin[5] = 625;
        recordKeysYMax[5] = 730;
        playKeysYMax[5] = 730;

        recordKeysYMin[6] = 755;
        playKeysYMin[6] = 755;
        recordKeysYMax[6] = 834;
        playKeysYMax[6] = 834;
    }

    public void addListener(KeyListener _listener) {
        listeners.add(_listener);
    }

    /**
     * Bounds are exclusive: x 265 misses record key 0, while x 266 and y 26 hit it. A touch at
     * (300, 200) lands in record key 1 because 140 < 200 < 236.
     */
    public boolean isRecordPressed(int keyID, int x, int y) {
        return x > recordKeysXMin[keyID] && x < recordKeysXMax[keyID] &&
                y > recordKeysYMin[keyID] && y < recordKeysYMax[keyID];
    }

    public boolean isPlayPressed(int keyID, int x, int y) {
        return x > playKeysXMin[keyID] && x < playKeysXMax[keyID] &&
                y > playKeysYMin[keyID] && y < playKeysYMax[keyID];
    }

    /**
     * Must run every frame before present so that edges are found against the previous frame.
     */
    public void update(float deltaTime) {
        // These results are discarded; only the polled touch state read below is used.
        game.getInput().getKeyEvents();
        game.getInput().getTouchEvents();

        // The New arrays are cleared each frame and rebuilt from touches, so a key counts as
        // pressed only while a finger is on it now. Keys flagged as playing advance their note
        // counter even with no touch.
        for(int i = 0; i < MAX_KEYS; i++) {
            playKeysStateNew[i] = false;
            recordKeysStateNew[i] = false;
            if(playKeysStateForDrawing[i]) {
                noteState[i]++;
                if(noteState[i] > 63) noteState[i] = 0;
            }
        }

        // loop through available touches
        for(int i = 0; i < MAX_TOUCHES; i++) {
            // if this touch is touching something
            if(game.getInput().isTouchDown(i)) {
                // get coordinates for this touch
                int x = game.getInput().getTouchX(i);
                // Several fingers on one button set the same flag, so they still produce a single
                // press event.
                int y = game.getInput().getTouchY(i);

                // loop through all interactive keys
                for(int j = 0; j < MAX_KEYS; j++) {
                    // is this key Record button being touched
                    if(isRecordPressed(j, x, y)) {
                        recordKeysStateNew[j] = true;
                        // Advances once per touching finger per frame. A record key that is also
                        // flagged as playing advances twice in that frame.
                        noteState[j]++;
                        if(noteState[j] > 63) noteState[j] = 0;
                    }
                    // is this key Play button being touched
                    if(isPlayPressed(j, x, y)) playKeysStateNew[j] = true;
                }
            }
        }

        // find what changed and notify listeners (ex. audio)
        compare();

        // Copied after compare so that the next frame diffs against this one; doing it first would
        // make every frame look unchanged.
        for(int i = 0; i < MAX_KEYS; i++) {
            recordKeysState[i] = recordKeysStateNew[i];
            playKeysState[i] = playKeysStateNew[i];
        }
    }

    /**
     * Reports transitions only. false to true sends ACTION_PRESSED, and true to false sends
     * ACTION_RELEASED, to listeners in the order they were added, record before play for each key.
     * Autoboxed true and false always refer to the cached Boolean instances, so != compares their
     * values here.
     */
    public void compare() {
        for(int i = 0; i < MAX_KEYS; i++) {
            if(recordKeysState[i] != recordKeysStateNew[i]) {
                if(recordKeysState[i] == false) {
                    for(int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onAction(KeyListener.ACTION_PRESSED,
                                KeyListener.TYPE_RECORD, i);
                    }
                } else {
                    for(int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onAction(KeyListener.ACTION_RELEASED,
                                KeyListener.TYPE_RECORD, i);
                    }
                }
            }

            if(playKeysState[i] != playKeysStateNew[i]) {
                if(playKeysState[i] == false) {
                    for(int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onAction(KeyListener.ACTION_PRESSED,
                                KeyListener.TYPE_PLAY, i);
                    }
                } else {
                    for(int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onAction(KeyListener.ACTION_RELEASED,
                                KeyListener.TYPE_PLAY, i);
                    }
                }
            }
        }
    }

    /**
     * Play is drawn before record for each key, so when both are active the record drawing lands
     * on top.
     */
    public void present(float deltaTime) {
        for(int i = 0; i < MAX_KEYS; i++) {
            drawKey(i, KeyListener.TYPE_PLAY, playKeysStateForDrawing[i]);
            drawKey(i, KeyListener.TYPE_RECORD, recordKeysStateForDrawing[i]);
        }
    }

    /**
     * Maps the 0 to 15 phase from drawNote in blocks of four: 0 to 3 give nutka2, 4 to 7 give
     * nutka4, 8 to 11 give nutka5, and 12 to 15 give nutka4 again. Any other id keeps the nutka2
     * default.
     */
    public Pixmap getNotePixmapFromid(int id) {
        Pixmap pixmap = Assets.nutka2;

        switch(id) {
            case 4:
            case 5:
            case 6:
            case 7: pixmap = Assets.nutka4; break;
            case 8:
            case 9:
            case 10:
            case 11: pixmap = Assets.nutka5; break;
            case 12:
            case 13:
            case 14:
            case 15: pixmap = Assets.nutka4; break;
        }

        return pixmap;
    }

    public void drawNote(int id) {
        // Divides the 0 to 63 counter into four cycles of 16 frames. For example, a counter of 37
        // gives phase 5, which shows nutka4.
        int nutkaID = noteState[id] % 16;
        Graphics g = game.getGraphics();
        // Drawn at a fixed x, 10 pixels above the top of the key's record band.
        g.drawPixmap(getNotePixmapFromid(nutkaID), 390, recordKeysYMin[id] - 10);
    }

    /**
     * Unboxes state, so a null entry would throw. The constructor fills every entry with false to
     * prevent that.
     */
    public void drawKey(int id, int type, Boolean state) {
        if(state) {
            Graphics g = game.getGraphics();

            // Every active key draws its number image at the same spot, so the key drawn last is
            // the one that stays visible.
            g.drawPixmap(Assets.pixmapForNumber(id), 15, 0);

            drawNote(id);

            if(type == KeyListener.TYPE_PLAY) {
                // The key image is offset right of the button's left edge by 30 for play and by 20
                // for record.
                g.drawPixmap(Assets.pixmapForKey(id, type), playKeysXMin[id] + 30, playKeysYMin[id]);
            } else {
                g.drawPixmap(Assets.pixmapForKey(id, type), recordKeysXMin[id] + 20, recordKeysYMin[id]);
            }
        }
    }
}
