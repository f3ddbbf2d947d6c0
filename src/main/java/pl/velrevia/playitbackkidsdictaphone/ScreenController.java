/*
 * Runs the single screen: it builds the Keyboard and connects the audio playback and recording
 * listeners to it. Each frame, update reads touches, which fires play and record actions, and then
 * sleeps to pace the loop. present draws the background and then the active keys. Images are
 * loaded on the first update rather than in the constructor. The listeners reach the Keyboard
 * through the public keys field to set and clear its highlight flags.
 */
package pl.velrevia.playitbackkidsdictaphone;

import android.app.Activity;
import android.view.View;

import pl.velrevia.gamelibrary.AndroidGame;
import pl.velrevia.gamelibrary.Game;
import pl.velrevia.gamelibrary.Graphics;
import pl.velrevia.gamelibrary.Screen;

public class ScreenController extends Screen {
    /**
     * Set to false after the first update has loaded the assets.
     */
    private boolean runOnce = true;

    /**
     * Shared with AudioSystem and RecordSystem, which write its ForDrawing flags.
     */
    public Keyboard keys;

    private AudioSystem audioSystem;
    private RecordSystem recordSystem;

    public ScreenController(Game g) {
        super(g);
        keys = new Keyboard(g);
        audioSystem = new AudioSystem(this);
        recordSystem = new RecordSystem(this);

        // Listeners receive each event in this order, playback before recording. The game object
        // is then cast to an Activity, so it must be one.
        keys.addListener(audioSystem);
        keys.addListener(recordSystem);

        ((Activity)g).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void update(float deltaTime) {
        // Assets load here on the first update; present reads the Assets statics, so drawing them
        // needs this first update to have run.
        if(runOnce) {
            loadAssets();
            runOnce = false;
        }

        keys.update(deltaTime);

        // Sleeps for 40 minus deltaTime milliseconds when that is positive, truncated by the long
        // cast; for example, 40 minus 0.5 gives 39.5, so it sleeps 39 ms.
        float waitTime = 40.0f - deltaTime;
        if(waitTime > 0.0f) {
            try{ Thread.sleep((long)waitTime); } catch(InterruptedException e) {}
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void present(float deltaTime) {
        Graphics g = game.getGraphics();

        // The background is drawn first so that the key highlights drawn by keys.present land on
        // top of it.
        g.drawPixmap(Assets.background, 0, 0);

        keys.present(deltaTime);
    }

    /**
     * Fills every Assets slot from image files with the same ARGB8888 format; the nutka, play,
     * record and numbers images are all drawn by Keyboard.
     */
    private void loadAssets() {
        Assets.background = game.getGraphics().newPixmap("android_background.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka1 = game.getGraphics().newPixmap("nutka01.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka2 = game.getGraphics().newPixmap("nutka02.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka3 = game.getGraphics().newPixmap("nutka03.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka4 = game.getGraphics().newPixmap("nutka04.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka5 = game.getGraphics().newPixmap("nutka05.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.nutka6 = game.getGraphics().newPixmap("nutka06.png",
                Graphics.PixmapFormat.ARGB8888);

        Assets.play0 = game.getGraphics().newPixmap("play0.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play1 = game.getGraphics().newPixmap("play1.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play2 = game.getGraphics().newPixmap("play2.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play3 = game.getGraphics().newPixmap("play3.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play4 = game.getGraphics().newPixmap("play4.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play5 = game.getGraphics().newPixmap("play5.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.play6 = game.getGraphics().newPixmap("play6.png",
                Graphics.PixmapFormat.ARGB8888);

        Assets.record0 = game.getGraphics().newPixmap("record0.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record1 = game.getGraphics().newPixmap("record1.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record2 = game.getGraphics().newPixmap("record2.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record3 = game.getGraphics().newPixmap("record3.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record4 = game.getGraphics().newPixmap("record4.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record5 = game.getGraphics().newPixmap("record5.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.record6 = game.getGraphics().newPixmap("record6.png",
                Graphics.PixmapFormat.ARGB8888);

        Assets.selected_1 = game.getGraphics().newPixmap("numbers_1_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_2 = game.getGraphics().newPixmap("numbers_2_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_3 = game.getGraphics().newPixmap("numbers_3_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_4 = game.getGraphics().newPixmap("numbers_4_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_5 = game.getGraphics().newPixmap("numbers_5_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_6 = game.getGraphics().newPixmap("numbers_6_selected.png",
                Graphics.PixmapFormat.ARGB8888);
        Assets.selected_7 = game.getGraphics().newPixmap("numbers_7_selected.png",
                Graphics.PixmapFormat.ARGB8888);
    }

    /**
     * Casts the game to AndroidGame, so the game must be one for this call to work.
     */
    public void toast(String msg) {
        ((AndroidGame)game).showToast(msg);
    }

    @Override
    public void dispose() {

    }
}
