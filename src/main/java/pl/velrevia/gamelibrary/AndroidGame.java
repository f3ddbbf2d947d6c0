package pl.velrevia.gamelibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A full-screen Activity that runs a Screen: its loop draws into a 480 x 854 portrait frame, which
 * the one view shows scaled to its size and whose pixels Input reports touches in.
 */
public abstract class AndroidGame extends Activity implements Game {
    private Bitmap frame;
    private View view;
    private Graphics graphics;
    private Input input;
    private Screen screen;
    private Thread loop;
    private volatile boolean running;

    /**
     * The screen the game opens with.
     */
    public abstract Screen getStartScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        frame = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        view = new View(this) {
            private Rect whole = new Rect();

            @Override
            protected void onDraw(Canvas canvas) {
                whole.set(0, 0, getWidth(), getHeight());
                synchronized(frame) {
                    canvas.drawBitmap(frame, null, whole, null);
                }
            }
        };
        graphics = new Graphics(getAssets(), frame);
        input = new Input(view, frame.getWidth(), frame.getHeight());
        screen = getStartScreen();
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.resume();

        running = true;
        loop = new Thread() {
            @Override
            public void run() {
                long startTime = System.nanoTime();
                while(running) {
                    // deltaTime is in milliseconds.
                    float deltaTime = (System.nanoTime() - startTime) / 1000000.0f;
                    startTime = System.nanoTime();

                    screen.update(deltaTime);
                    // The view shows only whole frames.
                    synchronized(frame) {
                        screen.present(deltaTime);
                    }
                    view.postInvalidate();
                }
            }
        };
        loop.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        try {
            loop.join();
        } catch(InterruptedException e) {

        }

        screen.pause();
        if(isFinishing()) {
            screen.dispose();
        }
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * Safe to call from the loop thread: the toast is shown on the UI thread.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidGame.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
