/*
 * Checks the library's parts without an activity, using Robolectric for Android classes. touch
 * builds multi-pointer MotionEvents that Input reads, and MainActivityTest reuses it. The tests
 * cover three things: a loaded asset drawn into a frame bitmap, the mapping of a half-size view's
 * touches into frame pixels with events handed out once, and the placement of a GameObject's
 * bounds.
 */
package pl.velrevia.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.velrevia.gamelibrary.framework2d.GameObject;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * A touch event whose pointers 0, 1, ... are at the given x, y pairs, in view pixels.
     */
    public static MotionEvent touch(int action, float... xy) {
        // Each pointer takes an x, y pair, so an odd trailing value is dropped by the integer
        // division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for(int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so in an action with an index shift of 1, the
            // second pair is pointer 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates come meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0. Down time and event time are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void assetImageLoadsAndIsDrawnIntoTheFrameAtXY() {
        Bitmap frame = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        Graphics graphics = new Graphics(RuntimeEnvironment.getApplication().getAssets(), frame);

        // The asset is 92 x 91 pixels, so its last pixel (91, 90) drawn at (100, 200) lands on
        // frame pixel (191, 290).
        Pixmap pixmap = graphics.newPixmap("record3.png", Graphics.PixmapFormat.ARGB8888);
        assertEquals(92, pixmap.bitmap.getWidth());
        assertEquals(91, pixmap.bitmap.getHeight());

        graphics.drawPixmap(pixmap, 100, 200);
        assertEquals(pixmap.bitmap.getPixel(0, 0), frame.getPixel(100, 200));
        assertEquals(pixmap.bitmap.getPixel(91, 90), frame.getPixel(191, 290));
        // A new frame bitmap starts zero-filled, so pixels just outside the drawn area must still
        // read 0.
        assertEquals(0, frame.getPixel(99, 200));
        assertEquals(0, frame.getPixel(192, 291));
    }

    @Test
    public void touchesArePerPointerInFramePixelsAndEventsAreHandedOnce() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The view is half the frame's size.
        view.layout(0, 0, 240, 427);
        // The view is 240 x 427 over a 480 x 854 frame, so every view coordinate is doubled.
        Input input = new Input(view, 480, 854);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Index 1 in the action bits makes pointer 1 the one going down, while pointer 0 is
        // reported again as a MOVE.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 100, 200));
        assertTrue(input.isTouchDown(0));
        assertTrue(input.isTouchDown(1));
        assertEquals(20, input.getTouchX(0));
        assertEquals(40, input.getTouchY(0));
        assertEquals(200, input.getTouchX(1));
        assertEquals(400, input.getTouchY(1));
        // There are three events: pointer 0's DOWN, then pointer 0's MOVE and pointer 1's DOWN
        // from the second touch.
        assertEquals(3, input.getTouchEvents().size());

        // With no index bits the action index is 0, so pointer 0 is lifted and pointer 1 stays
        // down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 10, 20, 100, 200));
        assertFalse(input.isTouchDown(0));
        assertTrue(input.isTouchDown(1));
        Input.TouchEvent lifted = input.getTouchEvents().get(0);
        assertEquals(MotionEvent.ACTION_UP, lifted.type);
        assertEquals(0, lifted.pointer);
        // The previous call emptied the queue, and that call also returned pointer 1's MOVE.
        assertEquals(0, input.getTouchEvents().size());

        // onKey returns false, but the key event is still queued once.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, input.getKeyEvents().get(0).getKeyCode());
        assertEquals(0, input.getKeyEvents().size());
    }

    @Test
    public void gameObjectBoundsAreCentredOnItsPosition() {
        GameObject object = new GameObject(10, 20, 4, 6);
        assertEquals(10, object.position.x, 0);
        // The test expects bounds centred on (10, 20) with size 4 x 6, so the lower left corner is
        // 10 - 4/2 = 8 and 20 - 6/2 = 17.
        assertEquals(8, object.bounds.lowerLeft.x, 0);
        assertEquals(17, object.bounds.lowerLeft.y, 0);
    }
}
