package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

import android.graphics.Path;

import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;

/**
 * What EqualizerSchemeEditor measured and built for drawing: the view bounds, the band the path
 * runs in, the column points, the curve and its fill down to the middle line.
 */
public class SchemeDrawContext {
    /**
     * Whole-view bounds and the band the curve runs in, as the editor sets them before building
     * the path.
     */
    private int w, h, l, r, t, b;
    private int pathH, pathT, pathB;
    private float pathL, pathR;
    private Point[] points;
    private Path path = new Path();
    private Path fillPath = new Path();
    private EqualizerScheme savedScheme;

    /**
     * Takes the curve through the points (null for a single column, which leaves both paths empty)
     * and the column width, which widens its extent by half a column on each side.
     */
    public void setPath(BezierPath path, float pointW) {
        // A null curve is stored as an empty Path, so getPath never returns null.
        this.path = path == null ? new Path() : path;
        // A new fill on every call, so a fill from an earlier call never outlives a call with no
        // curve or no points.
        fillPath = new Path();
        // With null or empty points, pathL and pathR keep the values from the previous call.
        if (points != null && points.length > 0) {
            // The extent reaches half a column past the outer points. For example, a first point
            // at x = 30 with pointW = 60 gives pathL = 0.
            pathL = points[0].x - pointW / 2;
            pathR = points[points.length - 1].x + pointW / 2;
            if (path != null) {
                // The curve closed down to the middle line, from its last point back to its first.
                float middle = pathT + pathH / 2f;
                fillPath.addPath(path);
                fillPath.lineTo(points[points.length - 1].x, middle);
                fillPath.lineTo(points[0].x, middle);
                fillPath.close();
            }
        }
    }

    public Path getPath() {
        return path;
    }

    public Path getFillPath() {
        return fillPath;
    }

    public float getPathL() {
        return pathL;
    }

    public float getPathR() {
        return pathR;
    }

    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public EqualizerScheme getSavedScheme() {
        return savedScheme;
    }

    /**
     * Keeps a copy, so a scheme edited in place no longer equals the one the points were built from.
     */
    public void setSavedScheme(EqualizerScheme savedScheme) {
        this.savedScheme = savedScheme == null ? null : savedScheme.clone();
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getPathH() {
        return pathH;
    }

    public void setPathH(int pathH) {
        this.pathH = pathH;
    }

    public int getPathT() {
        return pathT;
    }

    public void setPathT(int pathT) {
        this.pathT = pathT;
    }

    public void setPathB(int pathB) {
        this.pathB = pathB;
    }
}
