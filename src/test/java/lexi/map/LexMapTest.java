/*
 * Exercises the LexMap applet through its own controls, as a user or page would. Each test starts
 * a fresh applet through a TestHost that has written markers.dat into a temporary folder. It then
 * dispatches button, scrollbar, checkbox and mouse events on the event dispatch thread and reads
 * the panel's fields back on that thread, so the reads fall between events rather than during one.
 * tearDown disposes every frame and clears the static DataFileEnumeration.encoding, because a
 * static field outlives the test instance that changed it.
 */
package lexi.map;

import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.NOBUTTON;
import static lexi.map.TestHost.find;
import static lexi.map.TestHost.mouse;
import static lexi.map.TestHost.onEdt;
import static lexi.map.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each job of the applet, driven through its controls, its mouse handling and its page calls. */
public class LexMapTest {
    /**
     * Each test gets its own folder, which serves as both the document base and the place the data
     * files are read from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    TestHost host;
    LexMap applet;
    LexMapPanel p;

    @Before
    public void setUp() throws Exception {
        // Only the data is written here; start() is left to each test so that it can put
        // parameters into host.params first.
        host = new TestHost(tmp.getRoot()).write("markers.dat", TestHost.DATA);
    }

    @After
    public void tearDown() {
        host.close();
        DataFileEnumeration.encoding = null;
    }

    /**
     * Returns only after the panel has drawn its first map, because TestHost.start polls for that.
     * Every helper below works on p.
     */
    void start() {
        applet = host.start();
        p = applet.lexMapPanel;
    }

    /**
     * The action event goes straight to the button, so its listeners run as for a real click.
     * Because onEdt runs inline when already on the event thread, press can also be called inside
     * an onEdt block.
     */
    static void press(Container c, String label) {
        Button b = find(c, Button.class, label);
        onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
    }

    /**
     * The value is set before the event is dispatched, so the scrollbar and the event report the
     * same value to whatever reads either.
     */
    static void slide(Scrollbar s, int value) {
        onEdt(() -> {
            s.setValue(value);
            s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                    AdjustmentEvent.TRACK, value));
        });
    }

    /**
     * As with slide, the state is set first so that the checkbox and the ItemEvent agree.
     */
    static void check(Checkbox c) {
        onEdt(() -> {
            c.setState(true);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
        });
    }

    Marker marker(int i) {
        return (Marker) p.markers.byIndex(i);
    }

    /**
     * Flattens the positions so that marker i's longitude sits at 2i and its latitude at 2i+1,
     * giving a snapshot that Arrays.equals can compare before and after a step.
     */
    double[] positions() {
        double[] xy = new double[2 * p.markers.markers.size()];
        for (int i = 0; i < xy.length / 2; i++) {
            xy[2 * i] = marker(i).longitude;
            xy[2 * i + 1] = marker(i).latitude;
        }
        return xy;
    }

    /** A point inside marker i's label, in the panel's coordinates. */
    Point label(int i) {
        // These coordinates lack the widthOffset and heightOffset margins, so they are added to
        // reach panel coordinates.
        Point loc = p.calculateScreenCoordinates(marker(i));
        return new Point(loc.x + p.widthOffset, loc.y - 3 + p.heightOffset);
    }

    /**
     * The drag keeps BUTTON1_DOWN_MASK so the handler sees the left button still held, while its
     * button is NOBUTTON as for a toolkit drag event.
     */
    void leftDrag(int x0, int y0, int x1, int y1) {
        mouse(p, MOUSE_PRESSED, x0, y0, BUTTON1_DOWN_MASK, BUTTON1);
        mouse(p, MOUSE_DRAGGED, x1, y1, BUTTON1_DOWN_MASK, NOBUTTON);
    }

    /**
     * Takes x, y pairs: the first pair is the press and each later pair is one drag. For example,
     * 200,200,220,210 gives one press at (200,200) and one drag to (220,210).
     */
    void rightDrag(int... xy) {
        mouse(p, MOUSE_PRESSED, xy[0], xy[1], BUTTON3_DOWN_MASK, BUTTON3);
        for (int i = 2; i < xy.length; i += 2) {
            mouse(p, MOUSE_DRAGGED, xy[i], xy[i + 1], BUTTON3_DOWN_MASK, NOBUTTON);
        }
    }

    /**
     * The click carries no down mask because by then the button has been released.
     */
    void rightClick(int x, int y) {
        mouse(p, MOUSE_PRESSED, x, y, BUTTON3_DOWN_MASK, BUTTON3);
        mouse(p, MOUSE_CLICKED, x, y, 0, BUTTON3);
    }

    @Test
    public void startsWithTheDefaultsAndLoadsMarkersDatOnTheFirstPaint() {
        start();
        onEdt(() -> {
            // DATA holds four markers, and the default point count shows two of them.
            assertEquals(4, p.markers.markers.size());
            assertEquals("Alpha", marker(0).desc);
            assertEquals(2, p.max_index);
            assertTrue(p.numThemes > 0);
            assertEquals(LexMapPanel.GAUSSIAN, p.getLearningType());
            assertTrue(find(applet, Checkbox.class, "Gaussian").getState());
        });
    }

    @Test
    public void readsMarkerdataLearningmethodTargetAndCharset() throws Exception {
        // The bytes are ISO-8859-1, so the accented letter is a single byte that reads back as
        // "Café" only under the charset parameter. The text holds two markers, and the first links
        // to cafe.html.
        Files.write(new File(tmp.getRoot(), "other.dat").toPath(),
                "1 1 \"Caf\u00e9>>cafe.html\" \"1:1:1:1\" \"1\" \"1\" 2 2 \"B\" \"1:1:1:1\" \"0\" \"1\""
                        .getBytes(StandardCharsets.ISO_8859_1));
        host.params.put("markerdata", "other.dat");
        host.params.put("learningmethod", "linear");
        host.params.put("target", "side");
        host.params.put("charset", "ISO-8859-1");
        start();
        onEdt(() -> {
            assertEquals("Caf\u00e9", marker(0).desc);
            assertEquals(LexMapPanel.LINEAR, p.getLearningType());
            assertTrue(find(applet, Checkbox.class, "Linear").getState());
            // The page of marker 0 should open in the "side" target, which the host records as the
            // address, a space and the target.
            applet.conLoad(0);
        });
        // The relative link resolves against the document base, which is in the temporary folder.
        assertEquals(Arrays.asList(new File(tmp.getRoot(), "cafe.html").toURI() + " side"), host.documents);

        // an address that can't be read gives an empty map, which paints and opens in Max
        host.params.put("markerdata", "nosuch:other.dat");
        start();
        press(applet, "Max");
        onEdt(() -> assertEquals(0, p.markers.markers.size()));
    }

    @Test
    public void learnMovesTheMarkersAndStopsByItselfAfter1000Iterations() {
        start();
        double[] before = positions();
        press(applet, "Learn");
        waitFor(() -> !p.learning);
        onEdt(() -> {
            // The total includes the 1000 iterations the map has when it starts (the max test
            // asserts exactly 1000 on an untouched panel), plus this run's 1000.
            assertEquals(1000, p.iterationsSinceClick);
            assertEquals(2000, p.totalNumberOfIterations);
            assertFalse(Arrays.equals(before, positions()));
        });
    }

    @Test
    public void stopEndsLearningAndResetRandomisesTheMarkers() throws Exception {
        start();
        // Both presses run in one event-thread task, so no other event can come between them, and
        // the total stays at the starting 1000.
        onEdt(() -> {
            press(applet, "Learn");
            press(applet, "Stop");
        });
        // Nothing flips as a sign that stopping has finished, so a fixed pause lets any learning
        // work settle before the flag and the count are checked.
        Thread.sleep(300);
        onEdt(() -> {
            assertFalse(p.learning);
            assertEquals(1000, p.totalNumberOfIterations);
        });
        double[] before = positions();
        // Reset sets the count to zero and gives the markers new positions, which the snapshot
        // comparison detects.
        press(applet, "Reset");
        onEdt(() -> {
            assertEquals(0, p.totalNumberOfIterations);
            assertFalse(Arrays.equals(before, positions()));
        });
    }
    @Test
    public void maxOpensASecondWindowWithItsOwnCopyOfTheMapAndItsOwnControls() {
        start();
        press(applet, "Max");
        // The Max window is taken to be the only MapFrame showing among all open frames.
        MapFrame max = (MapFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof MapFrame && f.isShowing()).findFirst().get();
        LexMapPanel copy = max.lexMapPanel;
        // Waits for the copy's first paint before its Reset is pressed.
        waitFor(() -> copy.validBuffer != null);
        press(max, "Reset");
        onEdt(() -> {
            assertEquals(4, copy.markers.markers.size());
            // The copy holds its own marker objects, so resetting it leaves the applet's panel at
            // 1000 iterations.
            assertNotSame(marker(0), copy.markers.byIndex(0));
            assertEquals(0, copy.totalNumberOfIterations);
            assertEquals(1000, p.totalNumberOfIterations);
            applet.moveChildrenToFront();
            assertTrue(max.isShowing());
        });
    }

    @Test
    public void slidersAndMapTypeSetThePanel() {
        start();
        // The first scrollbar found is the point count, and the theme scrollbar is the next
        // component in the same container.
        Scrollbar points = find(applet, Scrollbar.class, null);
        Scrollbar themes = (Scrollbar) points.getParent().getComponent(1);
        // 99 is more than the four markers, and the count is expected to stop at 4.
        slide(points, 99);
        onEdt(() -> assertEquals(4, p.max_index));
        slide(points, 0);
        onEdt(() -> assertEquals(0, p.max_index));
        // A theme value of 1 leaves no themes, with every marker at theme -1. A value of 99 gives
        // the two far-apart pairs as two themes.
        slide(themes, 1);
        onEdt(() -> {
            assertEquals(0, p.markers.countThemes());
            assertEquals(-1, marker(0).theme);
        });
        slide(themes, 99);
        onEdt(() -> assertEquals(2, p.markers.countThemes()));
        check(find(applet, Checkbox.class, "Linear"));
        onEdt(() -> assertEquals(LexMapPanel.LINEAR, p.getLearningType()));
        check(find(applet, Checkbox.class, "Gaussian"));
        onEdt(() -> assertEquals(LexMapPanel.GAUSSIAN, p.getLearningType()));
    }

    @Test
    public void clickingALabelDrawsItsLinksAndShowsItsPageAndClickingOffClearsThem() {
        start();
        Point at = label(0);
        // A plain left click on Alpha's label draws its links, stored under key "0", and shows
        // alpha.html in "newWindow".
        mouse(p, MOUSE_CLICKED, at.x, at.y, 0, BUTTON1);
        onEdt(() -> assertTrue(p.netpoints.containsKey("0")));
        assertEquals(Arrays.asList(new File(tmp.getRoot(), "alpha.html").toURI() + " newWindow"),
                host.documents);
        // This click lands one pixel inside the bottom-left corner of the map, away from every
        // label. It clears the links and shows no further document.
        mouse(p, MOUSE_CLICKED, p.widthOffset + 1, p.heightOffset + p.dimension - 1, 0, BUTTON1);
        onEdt(() -> assertTrue(p.netpoints.isEmpty()));
        assertEquals(1, host.documents.size());
    }

    @Test
    public void leftDragPansAndShiftOrCtrlClickZooms() {
        start();
        int s = p.scaledim;
        // Moving (57, -30) pixels shifts the viewport by 60000/scaledim units per pixel,
        // truncated. With s = 600, the viewport would become (-5700, -3000).
        leftDrag(200, 200, 257, 170);
        onEdt(() -> {
            assertEquals(-57 * 60000 / s, p.viewportx);
            assertEquals(-30 * 60000 / s, p.viewporty);
            assertEquals(0, p.drawLineSet.size());
        });
        mouse(p, MOUSE_CLICKED, 200, 200, InputEvent.SHIFT_DOWN_MASK, BUTTON1);
        // Shift multiplies by 1.2 and ctrl divides by 1.2, each truncated, so the round trip need
        // not return to s. For example, 501 becomes 601 and then 500.
        onEdt(() -> assertEquals((int) (s * 1.2), p.scaledim));
        mouse(p, MOUSE_CLICKED, 200, 200, InputEvent.CTRL_DOWN_MASK, BUTTON1);
        onEdt(() -> assertEquals((int) ((int) (s * 1.2) / 1.2), p.scaledim));
    }

    @Test
    public void rightDragDrawsALineOfSeveralPoints() {
        start();
        // One press and three drags, at four positions, are expected to leave one line of five
        // points and no pan.
        rightDrag(200, 200, 220, 210, 240, 230, 260, 260);
        onEdt(() -> {
            assertEquals(1, p.drawLineSet.size());
            assertEquals(5, ((DrawLine) p.drawLineSet.lines.elementAt(0)).points.size());
            assertEquals(0, p.viewportx);
        });
    }

    @Test
    public void rightClickWithNoLineRecentresTheView() {
        start();
        // Panning first makes the recentring visible as a viewport back at zero.
        leftDrag(200, 200, 257, 170);
        rightClick(200, 200);
        onEdt(() -> {
            assertEquals(0, p.viewportx);
            assertEquals(0, p.viewporty);
            assertEquals(0, p.drawLineSet.size());
        });
    }

    @Test
    public void rightClickAfterADrawnLineClearsTheLines() {
        start();
        leftDrag(200, 200, 257, 170);
        rightDrag(200, 200, 220, 210);
        // Once a line exists, the right click clears the lines and leaves the earlier pan in
        // place.
        rightClick(200, 200);
        onEdt(() -> {
            assertEquals(0, p.drawLineSet.size());
            assertEquals(-57 * 60000 / p.scaledim, p.viewportx);
        });
    }

    /** conLoad is called in readsMarkerdataLearningmethodTargetAndCharset. */
    @Test
    public void pageScriptActivatesHidesShowsAndRedraws() {
        start();
        onEdt(() -> {
            // Hiding marker 1 and then activating marker 0, which links to it, is expected to make
            // marker 1 visible again along with marker 0's links.
            applet.conHide(1);
            assertFalse(marker(1).getVisibility());
            applet.conActivate(0);
            assertTrue(p.netpoints.containsKey("0"));
            assertTrue(marker(1).getVisibility());
            applet.conHide(3);
            applet.conShow(3);
            assertTrue(marker(3).getVisibility());
        });
        // A redraw is detected by the panel holding a different buffer image, not by any change in
        // its content.
        Image before = p.validBuffer;
        onEdt(applet::reDraw);
        waitFor(() -> p.validBuffer != before);
    }

    @Test
    public void setRotationTurnsTheMap() {
        start();
        Point a = p.calculateScreenCoordinates(marker(0));
        onEdt(() -> p.setRotation(90));
        Point b = p.calculateScreenCoordinates(marker(0));
        // A turn of 90 degrees about the centre c takes (ax, ay) to (ay, 2c - ax), within one
        // pixel for rounding. With c = 200, (250, 210) goes to (210, 150).
        int c = p.dimension / 2;
        assertEquals(a.y - c, b.x - c, 1);
        assertEquals(c - a.x, b.y - c, 1);
    }
}
