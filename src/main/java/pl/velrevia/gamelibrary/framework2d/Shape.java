package pl.velrevia.gamelibrary.framework2d;

/**
 * Klasa bazowa reprezentująca kształt 2D.
 */
public class Shape {
}
