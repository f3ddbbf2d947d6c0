/*
 * Describes an axis-aligned box by a lower-left corner, held as a final vector reference, plus a
 * width and height that can change.
 */
package pl.velrevia.gamelibrary.framework2d;

import pl.velrevia.gamelibrary.Vector2d;

public class Rectangle extends Shape {
    public final Vector2d lowerLeft;
    public float width, height;

    public Rectangle(float x, float y, float width, float height) {
        lowerLeft = new Vector2d(x, y);
        this.width = width;
        this.height = height;
    }
}
