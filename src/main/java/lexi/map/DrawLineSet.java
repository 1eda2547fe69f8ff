/*
 * Groups DrawLine objects, numbers each one by insertion order and pushes the shared colour range
 * and scale settings down to every line it holds.
 */
package lexi.map;

import java.awt.Graphics;
import java.util.Vector;

public class DrawLineSet {
	Vector	lines = new Vector();
	int			maxSetSize = 10;

	public DrawLineSet() {
	}

	/**
	 * The copy holds the same DrawLine objects as the source, so scale changes made through either
	 * set reach both.
	 */
	public DrawLineSet(DrawLineSet src) {
		maxSetSize = src.maxSetSize;
		for (int i = 0; i < src.lines.size(); i++) {
			DrawLine src_dl = (DrawLine)src.lines.elementAt(i);
			lines.addElement(src_dl);
		}
	}

	public void addLine(DrawLine line) {
		lines.addElement(line);
		line.setIndex(lines.size() - 1);
		// Keeps maxSetSize above the largest index so hues stay below 1: the tenth line gets index
		// 9, and the set size of 10 raises the maximum to 11 for all lines.
		if (lines.size() >= maxSetSize) {
			setMaxSize(lines.size() + 1);
		}
	}

	public void draw(Graphics g) {
		for (int i = 0; i < lines.size(); i++) {
			DrawLine dl = (DrawLine)lines.elementAt(i);
			dl.draw(g);
		}
	}

	public void clear() {
		lines = new Vector();
		maxSetSize = 10;
	}

	public int size() {
		return lines.size();
	}

	public void setMaxSize(int value) {
		maxSetSize = value;
		for (int i = 0; i < lines.size(); i++) {
			DrawLine dl = (DrawLine)lines.elementAt(i);
			dl.setMaxSize(value);
		}
	}

	public void setScaleParameters(int v1, int v2, int v3, int v4, int v5) {
		for (int i = 0; i < lines.size(); i++) {
			DrawLine dl = (DrawLine)lines.elementAt(i);
			dl.setScaleParameters(v1, v2, v3, v4, v5);
		}
	}
}
