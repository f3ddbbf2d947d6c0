/*
 * Maps touches on a view into frame pixels and queues key and touch events until the loop takes
 * them. onTouch writes the latest state for each pointer and appends one TouchEvent per tracked
 * pointer. isTouchDown and the two coordinate getters read that state, while getTouchEvents and
 * getKeyEvents hand each queued event out once. Every method is synchronized on the Input, so the
 * UI thread's writes and the loop's reads never interleave.
 */
package pl.velrevia.gamelibrary;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the touches of pointers 0..9 in frame pixels, and the key and touch events that came
 * since they were last fetched. Android's listeners call it on the UI thread, the game's loop
 * reads it on its own.
 */
public class Input implements View.OnTouchListener, View.OnKeyListener {
    /**
     * type is MotionEvent.ACTION_DOWN, ACTION_UP or ACTION_MOVE.
     */
    public static class TouchEvent {
        public int type, pointer, x, y;
    }

    /**
     * The arrays are indexed by pointer id, so ids 0 to 9 are kept; the getters throw for any
     * other id.
     */
    private boolean[] touchDown = new boolean[10];
    private int[] touchX = new int[10];
    private int[] touchY = new int[10];
    private List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();
    private List<KeyEvent> keyEvents = new ArrayList<KeyEvent>();
    private int frameWidth, frameHeight;

    public Input(View view, int _frameWidth, int _frameHeight) {
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();

        for(int i = 0; i < event.getPointerCount(); i++) {
            TouchEvent touch = new TouchEvent();
            touch.pointer = event.getPointerId(i);
            // Pointers whose id is past the arrays are skipped and get no state and no event.
            if(touch.pointer >= touchDown.length) continue;

            touch.type = MotionEvent.ACTION_MOVE;
            // Every pointer in the event is reported. Only the one at the action index gets DOWN
            // or UP, all others get MOVE, and CANCEL lifts them all. For a POINTER_DOWN at index
            // 1, pointer 0 yields MOVE and pointer 1 yields DOWN.
            if(action == MotionEvent.ACTION_CANCEL ||
                    (i == event.getActionIndex() && action != MotionEvent.ACTION_MOVE)) {
                boolean down = action == MotionEvent.ACTION_DOWN ||
                        action == MotionEvent.ACTION_POINTER_DOWN;
                touch.type = down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            }
            // The view shows the frame scaled to its whole size.
            touch.x = (int)(event.getX(i) * frameWidth / v.getWidth());
            touch.y = (int)(event.getY(i) * frameHeight / v.getHeight());

            touchDown[touch.pointer] = touch.type != MotionEvent.ACTION_UP;
            touchX[touch.pointer] = touch.x;
            touchY[touch.pointer] = touch.y;
            touchEvents.add(touch);
        }
        return true;
    }

    @Override
    public synchronized boolean onKey(View v, int keyCode, KeyEvent event) {
        keyEvents.add(event);
        // Returning false leaves the key unconsumed, so the view's normal key handling still runs.
        return false;
    }

    public synchronized boolean isTouchDown(int pointer) {
        return touchDown[pointer];
    }

    public synchronized int getTouchX(int pointer) {
        return touchX[pointer];
    }

    public synchronized int getTouchY(int pointer) {
        return touchY[pointer];
    }

    public synchronized List<KeyEvent> getKeyEvents() {
        return takeAll(keyEvents);
    }

    public synchronized List<TouchEvent> getTouchEvents() {
        return takeAll(touchEvents);
    }

    /**
     * Copying and then clearing hands each event out once, and later touches don't change the
     * caller's list.
     */
    private static <T> List<T> takeAll(List<T> events) {
        List<T> taken = new ArrayList<T>(events);
        events.clear();
        return taken;
    }
}
