package pl.velrevia.playitbackkidsdictaphone;

import pl.velrevia.gamelibrary.AndroidGame;
import pl.velrevia.gamelibrary.Screen;

/**
 * The launcher activity: the game opens on its one screen.
 */
public class MainActivity extends AndroidGame {
    @Override
    public Screen getStartScreen() {
        return new ScreenController(this);
    }
}
