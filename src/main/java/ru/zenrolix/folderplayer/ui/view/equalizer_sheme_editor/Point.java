package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

/**
 * A point of the scheme curve, in view pixels.
 */
public class Point {
    /**
     * Public and mutable, so a point can be moved in place; the getters return the same fields.
     */
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
