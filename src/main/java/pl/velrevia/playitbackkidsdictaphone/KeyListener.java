/*
 * Callback for edge-triggered key presses and releases, tagged as play or record.
 */
package pl.velrevia.playitbackkidsdictaphone;

public interface KeyListener {
    int ACTION_PRESSED = 1;
    int ACTION_RELEASED = 2;

    int TYPE_PLAY = 3;
    int TYPE_RECORD = 4;

    void onAction(int action, int type, int keyID);
}
