/*
 * Holds one polyline in map coordinates and draws it in a hue chosen from its position in a set.
 * addPoint turns a screen pixel into map units with the current scale parameters, and draw maps
 * each stored point back to pixels with the parameters current at that time, so the line follows
 * later pans, zooms and rotations. setScaleParameters must run before addPoint, because the
 * conversion divides by scaleDim.
 */
package lexi.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class DrawLine {
	Vector	points = new Vector();
	int			index = 1;
	int			maxSetSize = 10;

	// Parameters used for scaling points
	int viewportX;
	int viewportY;
	int scaleDim;
	int dimension;
	int rotation;

	public void setIndex(int value) {
		index = value;
	}

	public void addPoint(int x, int y) {
		Point p;
		// force point to be 'absolute'
		p = calculateAbsoluteCoordinates(new Point(x, y));
		// The first point goes in twice, so a single point already gives two entries and draws as
		// a zero-length segment; later points equal to the last one are dropped.
		if (points.size() == 0) {
			points.addElement(p);
			points.addElement(p);
		} else {
			Point lastPoint = (Point)points.elementAt(points.size() - 1);
			if (lastPoint.x != p.x || lastPoint.y != p.y) {
				points.addElement(p);
			}
		} 
	}

	public void draw(Graphics g) {		
		int	i;
		Point p1, p2;

		if (points.size() < 2) {
			return;
		}

		// The hue is index / maxSetSize, so index 2 of 10 gives 0.2.
		g.setColor(Color.getHSBColor((float)index / maxSetSize, 1.0f, 1.0f));

		for (i = 1; i < points.size(); i++) {
			p1 = scalePoint((Point)points.elementAt(i - 1));
			p2 = scalePoint((Point)points.elementAt(i));
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}
	}

	/**
	 * Example with dimension 400, scaleDim 400, viewport 0 and rotation 0: pixel (300, 200) gives
	 * (0.5, 0) and then (5000, 0), and scalePoint reverses each step to turn (5000, 0) back into
	 * (300, 200).
	 */
	public Point calculateAbsoluteCoordinates(Point p) {
		double px, py;
		px = p.x - dimension / 2.0;
		px *= 2.0 / scaleDim;
		px += viewportX / 30000.0;
		py = p.y - dimension / 2.0;
		py *= -2.0 / scaleDim;
		py += viewportY / 30000.0;

		double rot = -1.0 * rotation * 3.14159 / 180.0;
		double	sin_ = Math.sin(rot);
		double	cos_ = Math.cos(rot);

		double x2, y2;
		x2 = px;
		y2 = py;
		px = x2 * cos_ - y2 * sin_;
		py = x2 * sin_ + y2 * cos_;

		return new Point((int)(px * 10000), (int)(py * 10000));
	}

	public Point scalePoint(Point p) {
		double px, py;
		px = p.x;
		py = p.y;

		// Scale by the current degree of zoom and take off the centre point (Just do this algebraically for now)

		double rot = rotation * 3.14159 / 180.0;
		double	sin_ = Math.sin(rot);
		double	cos_ = Math.cos(rot);

		double x2, y2;
		x2 = px;
		y2 = py;
		px = x2 * cos_ - y2 * sin_;
		py = x2 * sin_ + y2 * cos_;

		px = px * 3.0 - viewportX;
		py = py * 3.0 - viewportY;

		px = px * scaleDim;
		py = -py * scaleDim;
		px /= 60000.0;
		py /= 60000.0;
		int x, y;
		x = (int)px + (dimension / 2);
		y = (int)py + (dimension / 2);

		return new Point(x, y);
	}

	public void setMaxSize(int value) {
		maxSetSize = value;
	}

	public void setScaleParameters(int v1, int v2, int v3, int v4, int v5) {
		viewportX = v1;
		viewportY = v2;
		scaleDim = v3;
		dimension = v4;
		rotation = v5;
	}
}
