/*
 * Declares callbacks for a key index being pressed and released.
 */
package pl.velrevia.playitbackkidsdictaphone;

public interface KeyEvent {
    public void Pressed(int keyID);
    public void Released(int keyID);
}
