/*
 * Sets the applet panel's learning type to LINEAR whenever the watched item changes state, whether
 * selected or deselected.
 */
package lexi.map;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LinearTypeListener implements ItemListener {
	private final LexMap lexMap;

	LinearTypeListener(LexMap lexMap0) {
			lexMap = lexMap0;
	};

	public void itemStateChanged(ItemEvent ie) {
			lexMap.lexMapPanel.setLearningType(LexMapPanel.LINEAR);
	}
}
