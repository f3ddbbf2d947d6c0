/*
 * Lets a screen reach the shared Input and Graphics of its game.
 */
package pl.velrevia.gamelibrary;

public interface Game {
    public Input getInput();
    public Graphics getGraphics();
}
