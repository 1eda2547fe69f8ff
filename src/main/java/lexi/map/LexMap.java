/*
 * Runs as an applet that reads its page parameters, builds a LexMapPanel in the centre with a
 * control strip below it, and forwards button, slider and radio events to that panel. The charset
 * parameter is stored in the static DataFileEnumeration.encoding before the panel is created, so
 * readers made from then on decode with it. The Max button opens extra frames that are remembered
 * so they can all be raised together, and the public con methods let outside callers drive the
 * panel with a marker number.
 */
package lexi.map;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class LexMap extends Applet  {
	private String	target = null;
	private int  		learningMethod = LexMapPanel.GAUSSIAN;
	private String  markerData = null;
	LexMapPanel			lexMapPanel;
	private String 	statusDisplay = "Please wait...";
	/**
	 * Frames opened by the Max button, kept so that moveChildrenToFront can raise each of them.
	 */
	private Vector	childWindows = new Vector();


	public void moveChildrenToFront() {
		for (int i = 0; i < childWindows.size(); i++) {
			((Frame)childWindows.elementAt(i)).toFront();
		}
	}

	public void init() {
		showStatus("Initialising...");

		// A missing parameter, or any exception while reading it, leaves the default in place.
		try {
			if (null != getParameter("target")) {
				target = getParameter("target");
			}
		} catch (Exception e) {}

		try {
			if (null != getParameter("learningmethod")) {
				// Only the exact, case-sensitive value linear switches the method; any other value
				// keeps Gaussian.
				if (getParameter("learningmethod").equals("linear")) {
					learningMethod = LexMapPanel.LINEAR;
				}
			}
		} catch (Exception e) {}


		try {
			if (null != getParameter("charset")) {
				DataFileEnumeration.encoding=getParameter("charset");
			}
		} catch (Exception e) {}


		try {
			if (null != getParameter("markerdata")) {
				markerData = getParameter("markerdata");
			}
		} catch (Exception e) {}

		// Without a markerdata parameter the panel is given markers.dat, and without a target
		// parameter it gets newWindow.
		if (null == markerData) {
			System.out.println("markerData parameter not found");
			markerData = "markers.dat";
		}

		if (null == target) {
			target = "newWindow";
		}
		System.out.println("marker file = " + markerData);

		setLayout(new BorderLayout());

		lexMapPanel = new LexMapPanel(target, markerData, this, learningMethod);
		add("Center", lexMapPanel);

		Panel	buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 3));

		Button learnButton = new Button("Learn");
		buttonPanel.add(learnButton);
		learnButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lexMapPanel.startLearning();
			}
		});

		Button stopButton = new Button("Stop");
		buttonPanel.add(stopButton);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lexMapPanel.stopLearning();
			}
		});

		Button resetButton = new Button("Reset");
		buttonPanel.add(resetButton);
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lexMapPanel.randomiseMarkers();
			}
		});

		Button maxButton = new Button("Max");
		buttonPanel.add(maxButton);
		maxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MapFrame	mapFrame;
				// Each press opens a new frame around a panel built from the current one and
				// passes the current learning type.
				mapFrame = new MapFrame(new LexMapPanel(lexMapPanel), lexMapPanel.getLearningType());
				childWindows.addElement(mapFrame);
				moveChildrenToFront();
			}
		});

		Panel	sliderPanel = new Panel();
		sliderPanel.setLayout(new BorderLayout());

		Panel	sliderLabels = new Panel();
		sliderLabels.setLayout(new GridLayout(2, 1));
		Panel	sliders = new Panel();
		sliders.setLayout(new GridLayout(2, 1));

		Label numPoints = new Label("# of Points: 50%", Label.RIGHT);
		sliderLabels.add(numPoints);
		// A horizontal scrollbar with a visible amount of 1 reaches at most 99, so adding 1 in the
		// listener gives percentages from 1 to 100.
		Scrollbar rate = new Scrollbar(Scrollbar.HORIZONTAL, 50, 1, 0, 100);
		sliders.add(rate);
		rate.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = rate.getValue() + 1;
				numPoints.setText("# of points: " + value + "%");
				lexMapPanel.setNumberOfPointsShow(value);
			}
		});

	Label themeSize = new Label("Theme Size: 33%", Label.RIGHT);
		sliderLabels.add(themeSize);
		// This slider's value is passed on without the offset, so it ranges from 0 to 99.
		Scrollbar themeScroll = new Scrollbar(Scrollbar.HORIZONTAL, 33, 1, 0, 100);
		sliders.add(themeScroll);
		themeScroll.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = themeScroll.getValue();
				themeSize.setText("Theme Size: " + value + "%");
				lexMapPanel.setThemeSize(value);
			}
		});

		sliderPanel.add(sliderLabels, "West");
		sliderPanel.add(sliders, "Center");

		Panel	radioPanel = new Panel();
		radioPanel.setLayout(new GridLayout(1, 3));

		CheckboxGroup radioGroup = new CheckboxGroup();
		Checkbox	gaussian = null, linear = null;
		radioPanel.add(new Label("map type:"));
		// The preselected radio button follows the learningmethod parameter.
		if (learningMethod == LexMapPanel.LINEAR) {
			gaussian = new Checkbox("Gaussian", radioGroup, false);
			linear = new Checkbox("Linear", radioGroup, true);
		} else {
			gaussian = new Checkbox("Gaussian", radioGroup, true);
			linear = new Checkbox("Linear", radioGroup, false);
		}


		// Keeps the panel's learning type in step with the preselected radio button.
		lexMapPanel.setLearningType(learningMethod);
		radioPanel.add(gaussian);
		radioPanel.add(linear);
		gaussian.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				lexMapPanel.setLearningType(LexMapPanel.GAUSSIAN);
			}
		});
		linear.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				lexMapPanel.setLearningType(LexMapPanel.LINEAR);
			}
		});

		// Buttons sit at the top of the strip, sliders in the middle and the learning-type radio
		// row at the bottom.
		Panel	bottomPanel = new Panel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(buttonPanel, "North");
		bottomPanel.add(sliderPanel, "Center");
		bottomPanel.add(radioPanel, "South");
		add("South", bottomPanel);

		showStatus("");
	}

	/**
	 * Each con method passes the marker number unchanged to the panel; hide and show differ only
	 * in the visibility flag.
	 */
	public void conActivate(int m) { lexMapPanel.activatePoint(m); }
	public void conLoad(int m) { lexMapPanel.loadPage(m); }
	public void conHide(int m) { lexMapPanel.setMarkerVis(m, false) ; }
	public void conShow(int m) { lexMapPanel.setMarkerVis(m, true) ; }
	public void reDraw() { lexMapPanel.map_paint(); }
}
