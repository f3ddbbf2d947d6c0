/*
 * A mutable pair of float coordinates, with public fields.
 */
package pl.velrevia.gamelibrary;

public class Vector2d {
    public float x, y;

    public Vector2d(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
