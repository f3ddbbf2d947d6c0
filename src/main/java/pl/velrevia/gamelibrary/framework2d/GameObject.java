/*
 * Stores a center position and a rectangle of the given size whose lower-left corner sits half the
 * width and height below and left of it.
 */
package pl.velrevia.gamelibrary.framework2d;

import pl.velrevia.gamelibrary.Vector2d;

public class GameObject {
    public final Vector2d position;
    public final Rectangle bounds;

    public GameObject(float x, float y, float width, float height) {
        position = new Vector2d(x, y);
        bounds = new Rectangle(x - width / 2, y - height / 2, width, height);
    }
}
