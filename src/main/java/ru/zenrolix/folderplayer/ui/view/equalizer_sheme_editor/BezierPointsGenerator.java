/*
 * Computes the same Hermite curve as BezierPath, with the same padded indexing and per-span sample
 * counts, but returns the sampled points as a list instead of drawing them.
 */
package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

import java.util.ArrayList;
import java.util.List;

public class BezierPointsGenerator {
    private static final float DEFAULT_TENSION = 0.5f;
    private static final int DEFAULT_PIXELS_FOR_SEGMENT = 1;

    public static List<Point> bezierAcross(Point [] basePoints, float tension, int segmentPixels)
    {
        // Returns null, not an empty list, for null or fewer than two points.
        if (basePoints == null || basePoints.length < 2)
            return null;

        if (tension <= 0.0f)
            tension = DEFAULT_TENSION;

        if (segmentPixels <= 0)
            segmentPixels = DEFAULT_PIXELS_FOR_SEGMENT;

        List<Point> result = new ArrayList<>();
        // The first and last entries, and the end of any span added as a single step, are the
        // caller's own Point objects rather than new ones.
        result.add(basePoints[0]);
        int pointsCount = basePoints.length + 2;

        for (int i = 1; i < pointsCount - 2; i++) {
            Point p2 = getPoint(basePoints, i);
            Point p3 = getPoint(basePoints, i + 1);
            int segmentsCount = Math.round(Math.abs(p2.x - p3.x) / segmentPixels);
            if (segmentsCount <= 1)
                result.add(p3);
            else
            {
                Point p1 = getPoint(basePoints, i - 1);
                Point p4 = getPoint(basePoints, i + 2);
                float t1x = (p3.x - p1.x) * tension;
                float t2x = (p4.x - p2.x) * tension;
                float t1y = (p3.y - p1.y) * tension;
                float t2y = (p4.y - p2.y) * tension;
                float st, st2, st3, c1, c2, c3, c4, x, y;
                // Samples include both ends of a span, so the list holds consecutive equal points
                // at each span boundary and again at the final point added below.
                for (int segment = 0; segment <= segmentsCount; segment++)
                {
                    st = (float)segment / segmentsCount;
                    st2 = st * st;
                    st3 = st2 * st;
                    c1 = 2.0f * st3 - 3.0f * st2 + 1.0f;
                    c2 = -2.0f * st3 + 3.0f * st2;
                    c3 = st3 - 2.0f * st2 + st;
                    c4 = st3 - st2;
                    x = p2.x * c1 + p3.x * c2 + c3 * t1x + c4 * t2x;
                    y = p2.y * c1 + p3.y * c2 + c3 * t1y + c4 * t2y;
                    result.add(new Point(x,y));
                }
            }
        }

        result.add(basePoints[basePoints.length - 1]);

        return result;
    }

    /**
     * Same mapping as in BezierPath: indices 0 and 1 give the first point, length + 1 the last,
     * and any other index gives index - 1.
     */
    private static Point getPoint(Point [] basePoints, int index)
    {
        int size = basePoints.length;
        if (index == 1 || index == 0)
            index = 0;
        else if (index == size + 1)
            index = size - 1;
        else
            index--;
        return basePoints[index];
    }
}
