/*
 * Records occupied rectangles, each with an attached object and an integer id, and answers overlap
 * and point-hit queries against them. The three vectors run in parallel: allocate appends to all
 * of them, so position i describes one entry, and each lookup returns the first matching entry in
 * allocation order.
 */
package lexi.map;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class LabelPlane {
	private Vector	allocated;
	private Vector	annotations;
	private Vector	indexes;

	public LabelPlane() {
		allocated = new Vector();
		annotations = new Vector();
		indexes = new Vector();
	}


	public boolean checkAllocated(Rectangle test) {
		Rectangle r;
		Enumeration e;

		// Check all the items we've already allocated
		for (e = allocated.elements(); e.hasMoreElements() ;) {
			r = (Rectangle)e.nextElement();
			if (r.intersects(test)) {
				return true;
			}
		}
		return false;
	}


	public Object getAnnotationFor(Point p) {
		for (int i = 0; i < allocated.size() && i < annotations.size(); i++) {
			if (((Rectangle)allocated.elementAt(i)).contains(p)) {
				return annotations.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Negative ids return null at once, matching the -1 that getIndexFor returns when no rectangle
	 * is hit.
	 */
	public Object getAnnotationFor(int id) {
		if (id < 0)
			return null;

		for (int i = 0; i < indexes.size(); i++) {
			if (((Integer)indexes.elementAt(i)).intValue() == id) {
				return annotations.elementAt(i);
			}
			
		}
		return null;
	}

	public int getIndexFor(Point p) {
		// Returns -1 if not found
		for (int i = 0; i < allocated.size() && i < indexes.size(); i++) {
			if (((Rectangle)allocated.elementAt(i)).contains(p)) {
				return ((Integer)indexes.elementAt(i)).intValue();
			}
		}
		return -1;
	}

	public void allocate(Rectangle r, Object o, int i) {
		allocated.addElement(r);
		annotations.addElement(o);
		indexes.addElement(new Integer(i));
	}
}
