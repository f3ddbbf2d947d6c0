/*
 * Holds every image the screen draws as shared static slots and maps key indexes to the matching
 * images. ScreenController.loadAssets fills the slots on its first update, so each slot stays null
 * until then. Keyboard reads the slots during drawing, through the two lookup methods or directly
 * for the nutka images. Both lookups fall back to a default image for indexes outside their cases
 * rather than failing, so a bad index draws the wrong picture instead of throwing.
 */
package pl.velrevia.playitbackkidsdictaphone;

import pl.velrevia.gamelibrary.Pixmap;

public class Assets {
    /**
     * Set once by ScreenController.loadAssets; the selected_ images are numbered from 1 while the
     * key indexes that select them start at 0.
     */
    public static Pixmap background;
    public static Pixmap nutka1;
    public static Pixmap nutka2;
    public static Pixmap nutka3;
    public static Pixmap nutka4;
    public static Pixmap nutka5;
    public static Pixmap nutka6;
    public static Pixmap play0;
    public static Pixmap play1;
    public static Pixmap play2;
    public static Pixmap play3;
    public static Pixmap play4;
    public static Pixmap play5;
    public static Pixmap play6;
    public static Pixmap record0;
    public static Pixmap record1;
    public static Pixmap record2;
    public static Pixmap record3;
    public static Pixmap record4;
    public static Pixmap record5;
    public static Pixmap record6;
    public static Pixmap selected_1;
    public static Pixmap selected_2;
    public static Pixmap selected_3;
    public static Pixmap selected_4;
    public static Pixmap selected_5;
    public static Pixmap selected_6;
    public static Pixmap selected_7;

    /**
     * Shifts the zero-based key index up by one image: 0 gives selected_1, 6 gives selected_7, and
     * any other value, negative or 7 and above, keeps the selected_1 default.
     */
    public static Pixmap pixmapForNumber(int id) {
        Pixmap pixmap = selected_1;

        switch(id) {
            case 0: pixmap = selected_1; break;
            case 1: pixmap = selected_2; break;
            case 2: pixmap = selected_3; break;
            case 3: pixmap = selected_4; break;
            case 4: pixmap = selected_5; break;
            case 5: pixmap = selected_6; break;
            case 6: pixmap = selected_7; break;
        }

        return pixmap;
    }

    /**
     * Any type other than TYPE_PLAY takes the record set. ID 1 to 6 pick the same-numbered image,
     * so key 6 gives play6 or record6, while ID 0 and every out-of-range ID fall to default and
     * give play0 or record0.
     */
    public static Pixmap pixmapForKey(int ID, int type) {
        Pixmap pixmap;

        if(type == KeyListener.TYPE_PLAY) {
            switch(ID) {
                default: pixmap = play0; break;
                case 1: pixmap = play1; break;
                case 2: pixmap = play2; break;
                case 3: pixmap = play3; break;
                case 4: pixmap = play4; break;
                case 5: pixmap = play5; break;
                case 6: pixmap = play6; break;
            }
        } else {
            switch(ID) {
                default: pixmap = record0; break;
                case 1: pixmap = record1; break;
                case 2: pixmap = record2; break;
                case 3: pixmap = record3; break;
                case 4: pixmap = record4; break;
                case 5: pixmap = record5; break;
                case 6: pixmap = record6; break;
            }
        }

        return pixmap;
    }
}
