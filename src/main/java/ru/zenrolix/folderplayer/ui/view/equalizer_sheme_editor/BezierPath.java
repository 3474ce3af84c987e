/*
 * Builds a Path through every given point, joining neighbours with cubic Hermite curves that are
 * flattened into short straight lines. The constructors and short overloads only supply a default
 * tension of 0.5 and one pixel per segment before reaching the four-argument bezierAcross.
 * Tangents come from each point's neighbours, and the first and last points are repeated so the
 * ends have neighbours too.
 */
package ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor;

import android.graphics.Path;

public class BezierPath extends Path {
    private static final float DEFAULT_TENSION = 0.5f;
    private static final int DEFAULT_PIXELS_FOR_SEGMENT = 1;

    public BezierPath()
    {
        super();
    }

    public BezierPath(Point [] basePoints)
    {
        super();
        bezierAcross(basePoints);
    }

    public BezierPath(Point [] basePoints, int segmentPixels)
    {
        super();
        bezierAcross(basePoints, segmentPixels);
    }

    public BezierPath(Point [] basePoints, float tension)
    {
        super();
        bezierAcross(basePoints, tension);
    }

    public BezierPath(Point [] basePoints, float tension, int segmentPixels)
    {
        super();
        bezierAcross(basePoints, tension, segmentPixels);
    }

    public void bezierAcross(Point [] basePoints)
    {
        bezierAcross(basePoints, DEFAULT_PIXELS_FOR_SEGMENT);
    }

    public void bezierAcross(Point [] basePoints, int segmentPixels)
    {
        bezierAcross(basePoints, DEFAULT_TENSION, segmentPixels);
    }

    public void bezierAcross(Point [] basePoints, float tension)
    {
        bezierAcross(basePoints, tension, DEFAULT_PIXELS_FOR_SEGMENT);
    }

    public void bezierAcross(Point [] basePoints, float tension, int segmentPixels)
    {
        // With null or fewer than two points, nothing is added to the path, not even a moveTo.
        if (basePoints == null || basePoints.length < 2)
            return;

        if (tension <= 0.0f)
            tension = DEFAULT_TENSION;

        if (segmentPixels <= 0)
            segmentPixels = DEFAULT_PIXELS_FOR_SEGMENT;

        // The path is never reset, so calling this again on the same object adds a second contour.
        moveTo(basePoints[0].x, basePoints[0].y);
        int pointsCount = basePoints.length + 2;

        // i runs from 1 to length - 1, and getPoint makes p2 and p3 basePoints[i - 1] and
        // basePoints[i], so each pass draws one span.
        for (int i = 1; i < pointsCount - 2; i++) {
            Point p2 = getPoint(basePoints, i);
            Point p3 = getPoint(basePoints, i + 1);
            // A 100 px wide span with 1 px segments gives 100 pieces and 101 samples; spans that
            // round to one piece or none become a single line.
            int segmentsCount = Math.round(Math.abs(p2.x - p3.x) / segmentPixels);
            if (segmentsCount <= 1)
                lineTo(p3);
            else
            {
                Point p1 = getPoint(basePoints, i - 1);
                Point p4 = getPoint(basePoints, i + 2);
                // Tangents are the neighbour differences times tension; with 0.5 this is the
                // Catmull-Rom form.
                float t1x = (p3.x - p1.x) * tension;
                float t2x = (p4.x - p2.x) * tension;
                float t1y = (p3.y - p1.y) * tension;
                float t2y = (p4.y - p2.y) * tension;
                float st, st2, st3, c1, c2, c3, c4, x, y;
                for (int segment = 0; segment <= segmentsCount; segment++)
                {
                    st = (float)segment / segmentsCount;
                    st2 = st * st;
                    st3 = st2 * st;
                    // c1 and c2 weigh the span's start and end points, c3 and c4 its start and end
                    // tangents, so st = 0 lands on p2 and st = 1 on p3.
                    c1 = 2.0f * st3 - 3.0f * st2 + 1.0f;
                    c2 = -2.0f * st3 + 3.0f * st2;
                    c3 = st3 - 2.0f * st2 + st;
                    c4 = st3 - st2;
                    x = p2.x * c1 + p3.x * c2 + c3 * t1x + c4 * t2x;
                    y = p2.y * c1 + p3.y * c2 + c3 * t1y + c4 * t2y;
                    lineTo(x, y);
                }
            }
        }

        lineTo(basePoints[basePoints.length - 1]);
    }


    public void lineTo(Point p)
    {
        lineTo(p.x, p.y);
    }

    /**
     * Maps a padded index to a real one. With 4 points, indices 0 to 5 map to 0, 0, 1, 2, 3, 3.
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
