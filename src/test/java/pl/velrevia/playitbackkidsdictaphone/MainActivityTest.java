/*
 * Runs the whole app under Robolectric and checks what a person would see. The app is started
 * through the launcher intent with its loop thread running, and touches are sent to its view. The
 * tests then wait until the pixels the view draws change at key positions. Private state (the
 * screen, its record system and recorder) is read by reflection to check the recorders and players
 * the app makes. The shadow media classes record paths, states and failures, and the main looper
 * is idled so posted work runs.
 */
package pl.velrevia.playitbackkidsdictaphone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.velrevia.gamelibrary.FrameworkTest.touch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pl.velrevia.gamelibrary.AndroidGame;

/**
 * Starts the app as the launcher does and touches its view as a person would, while its loop runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class MainActivityTest {
    // The middle of each row and column's hit box, in frame pixels; the view shows the frame 1:1.
    private static final int[] ROW = {71, 188, 313, 436, 562, 677, 794};
    /**
     * These are the x centres of the play and record columns in frame pixels.
     */
    private static final int PLAY = 185, RECORD = 321;

    private ActivityController<? extends Activity> launched;
    private ScreenController screen;
    private View view;
    private Bitmap background;
    private String storage;
    /**
     * This is a copy-on-write list because media players may be created on the loop thread while
     * the test thread reads the list.
     */
    private List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

    @Before
    public void launch() throws Exception {
        // Every MediaPlayer the app creates is collected here, so tests can inspect the one the
        // screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context app = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launcher entry rather than named, so the
        // test starts whatever the launcher would.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // setup() runs create, start and resume, so the loop thread is already drawing when the
        // tests begin.
        launched = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), intent).setup();

        // The field is private in AndroidGame, so it is read by reflection on that declaring
        // class.
        screen = (ScreenController) field(launched.get(), AndroidGame.class, "screen");
        view = ((ViewGroup) launched.get().findViewById(android.R.id.content)).getChildAt(0);
        // Later checks compare shown pixels with this image to tell whether a key is lit.
        background = BitmapFactory.decodeStream(app.getAssets().open("android_background.png"));
        // The first frames load the images and draw the background alone.
        waitFor(() -> Arrays.equals(pixels(shown()), pixels(background)));
        // The tests expect each key's recording at this prefix followed by its row index, such as
        // dictaphone_3 for row 3.
        storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dictaphone_";
    }

    @After
    public void finish() {
        // Calling finish first makes isFinishing true, so onPause also disposes the screen after
        // joining the loop.
        launched.get().finish();
        launched.pause().stop().destroy();
    }

    @Test
    public void startsFullScreenAndPausesTheLoop() throws Exception {
        // FEATURE_NO_TITLE leaves the activity with no action bar.
        assertNull(launched.get().getActionBar());
        assertTrue((launched.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // A width of 480 at mdpi means the view and the frame match pixel for pixel.
        assertEquals(480, view.getWidth());

        // Pausing joins the loop thread, so nothing takes the touch made next.
        launched.pause();
        press(RECORD, ROW[3]);
        Thread.sleep(300);
        assertNull(recorder());
        // Input kept the press made while paused, so the resumed loop acts on it and the recorder
        // appears.
        launched.resume();
        waitFor(() -> recorder() != null && lit(RECORD, ROW[3]));
    }

    @Test
    public void recordsWhileHeldAndAnotherRecordKeyStopsTheFirst() throws Exception {
        press(RECORD, ROW[3]);
        // The test expects both the key and the pixel at (20, 5) to change while recording.
        waitFor(() -> lit(RECORD, ROW[3]) && lit(20, 5));
        MediaRecorder first = recorder();
        ShadowMediaRecorder recording = shadowOf(first);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(storage + 3, recording.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recording.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recording.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recording.getAudioEncoder());

        // A second finger on row 5's record key should release row 3's recorder and start a new
        // one for row 5.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), RECORD, ROW[3], RECORD, ROW[5]));
        waitFor(() -> lit(RECORD, ROW[5]) && !lit(RECORD, ROW[3]));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        MediaRecorder second = recorder();
        assertEquals(storage + 5, shadowOf(second).getOutputPath());

        // Index 1 lifts the row 5 finger, then the next event lifts the row 3 finger, leaving no
        // recorder.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), RECORD, ROW[3], RECORD, ROW[5]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, RECORD, ROW[3]));
        waitFor(() -> !lit(RECORD, ROW[5]));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
        assertNull(recorder());

        // Lifting a record key that another one took over leaves the other recording.
        press(RECORD, ROW[1]);
        waitFor(() -> lit(RECORD, ROW[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), RECORD, ROW[1], RECORD, ROW[2]));
        waitFor(() -> lit(RECORD, ROW[2]) && !lit(RECORD, ROW[1]));
        MediaRecorder third = recorder();
        // With no index bits, this lifts pointer 0, the row 1 finger that row 2 took over, so row
        // 2 must keep recording.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, RECORD, ROW[1], RECORD, ROW[2]));
        // The wait gives the loop time to act wrongly before the state is checked.
        Thread.sleep(300);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(third).getState());
        assertTrue(lit(RECORD, ROW[2]));
    }

    @Test
    @Config(shadows = MainActivityTest.FileMediaRecorder.class)
    public void recordKeyStaysUnlitWhenItsFileCannotBeMade() throws Exception {
        // delete succeeds only on an empty directory, and its removal makes the output file
        // impossible to create.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        press(RECORD, ROW[4]);
        // The app is expected to log the failed prepare under the RecordSystem tag.
        waitFor(() -> ShadowLog.getLogsForTag("RecordSystem").stream()
                .anyMatch(log -> log.msg.equals("prepare() failed")));
        // The sleep lets a few more frames run, so a key lit late would still be caught.
        Thread.sleep(300);
        assertFalse(lit(RECORD, ROW[4]));
        assertNull(recorder());
    }

    @Test
    public void playsLoopingWhileHeldThenFinishesThePass() throws Exception {
        // This gives the recording a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(storage + 5),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        press(PLAY, ROW[5]);
        waitFor(() -> lit(PLAY, ROW[5]));
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(storage + 5), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, PLAY, ROW[5]));
        // The test expects that releasing the key ends looping and sets a completion listener, so
        // the current pass plays out while the key stays lit.
        waitFor(() -> !player.isLooping() && shadowOf(player).getOnCompletionListener() != null);
        assertTrue(lit(PLAY, ROW[5]));
        // Advancing the main looper's clock by a second runs the shadow player past its 1000 ms
        // end, which completes the pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        waitFor(() -> !lit(PLAY, ROW[5]));
    }

    @Test
    public void keyNeverRecordedStaysUnlitAndTheAppGoesOn() throws Exception {
        // Setting row 6's file as the data source throws, as if that key was never recorded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(storage + 6), new IOException());
        press(PLAY, ROW[6]);
        // The app is expected to log the failure under the dictaphone tag and keep running.
        waitFor(() -> ShadowLog.getLogsForTag("dictaphone").stream()
                .anyMatch(log -> log.msg.equals("prepare() failed")));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, PLAY, ROW[6]));

        press(RECORD, ROW[6]);
        waitFor(() -> lit(RECORD, ROW[6]));
        // The failed play key stays unlit, and recording on the same row still works.
        assertFalse(lit(PLAY, ROW[6]));
    }

    @Test
    public void twoKeysAtOnce() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(storage + 2),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        press(PLAY, ROW[2]);
        // Pointer 1 presses record on row 0 while pointer 0 still holds play on row 2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), PLAY, ROW[2], RECORD, ROW[0]));
        waitFor(() -> lit(PLAY, ROW[2]) && lit(RECORD, ROW[0]));
        assertEquals(storage + 0, shadowOf(recorder()).getOutputPath());
    }

    @Test
    public void toastFromAnotherThread() throws Exception {
        // The toast is requested off the UI thread, and showToast posts it to the main looper.
        Thread other = new Thread(() -> screen.toast("saved"));
        other.start();
        other.join();
        // Idling runs the posted runnable that shows the toast.
        shadowOf(getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hitBoxesLeaveOutTheirEdgesAndTheGapBetweenColumns() {
        Keyboard keys = screen.keys;
        // These points fix the expected hit box edges for row 3. Record begins at x 266, play ends
        // at x 243, and the row spans y 391 to 481. x 254 lies in the gap between the columns.
        assertTrue(keys.isRecordPressed(3, 266, 391));
        assertTrue(keys.isPlayPressed(3, 243, 481));
        assertFalse(keys.isRecordPressed(3, 265, ROW[3]));
        assertFalse(keys.isRecordPressed(3, RECORD, 482));
        assertFalse(keys.isPlayPressed(3, 244, ROW[3]));
        assertFalse(keys.isPlayPressed(3, 254, ROW[3]));
        assertFalse(keys.isRecordPressed(3, 254, ROW[3]));
        // A point inside row 3 must not count for row 2.
        assertFalse(keys.isRecordPressed(2, RECORD, ROW[3]));
    }

    /**
     * Opens the output file in prepare(), as MediaRecorder does, so a file that can't be made fails it.
     */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        /**
         * prepare() opens the output path for writing, so a missing directory throws here before
         * the shadow's own prepare runs.
         */
        @Implementation
        @Override
        protected void prepare() {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch(IOException e) {
                // This prepare() declares no checked exception, so unchecked lets the IOException
                // pass out unwrapped.
                throw FileMediaRecorder.<RuntimeException>unchecked(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> T unchecked(Throwable e) throws T {
            // T is erased, so the cast doesn't check anything and the original exception is thrown
            // as is.
            throw (T) e;
        }
    }

    /**
     * A single pointer 0 goes down at (x, y), and nothing lifts it.
     */
    private void press(int x, int y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
    }

    private MediaRecorder recorder() {
        try {
            // Both the screen's field and the recorder are private, so they are reached by
            // reflection.
            Object records = field(screen, ScreenController.class, "recordSystem");
            return ((RecordSystem) records).mRecorder;
        } catch(Exception e) {
            // Reflection errors are rethrown unchecked, so this can run inside a BooleanSupplier.
            throw new AssertionError(e);
        }
    }

    /**
     * What the view shows now.
     */
    private Bitmap shown() {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // view.draw runs onDraw, which takes the frame lock, so a half-presented frame is never
        // captured.
        view.draw(new Canvas(shown));
        return shown;
    }

    private static int[] pixels(Bitmap bitmap) {
        // The stride equals the width, so rows are packed one after another in a width * height
        // array.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private boolean lit(int x, int y) {
        // A pixel that differs from the background image at the same place counts as lit.
        return shown().getPixel(x, y) != background.getPixel(x, y);
    }

    /**
     * setAccessible lets the test read private fields of the given declaring type.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 250 times at 20 ms, about 5 s. Each pass idles the main looper so
        // posted work and invalidates run.
        for(int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }
}
