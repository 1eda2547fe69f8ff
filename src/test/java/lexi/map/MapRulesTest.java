/*
 * Checks MarkerSet and LexMapPanel rules on markers built by hand, with no window shown. marker()
 * turns its trailing numbers into (index, weight) link pairs, and set() adds the markers to a new
 * MarkerSet in argument order, so byIndex follows that order. Expected values are worked out from
 * each test's inputs, mostly in the assertions themselves.
 */
package lexi.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on: themes, recentring and clamping, link strengths, normalise, forces. */
public class MapRulesTest {

    /** A marker at x, y with links to the markers listed, each pair being position and weight. */
    static Marker marker(String name, double x, double y, int frequency, double... links) {
        // Raw Vectors, in the form Marker's constructor takes them.
        Vector to = new Vector();
        Vector weights = new Vector();
        for (int i = 0; i < links.length; i += 2) {
            to.addElement(Integer.valueOf((int) links[i]));
            weights.addElement(Double.valueOf(links[i + 1]));
        }
        // No page, white colour and theme -1, which the assertions treat as belonging to no theme.
        return new Marker(name, x, y, null, Color.white, frequency, to, weights, -1);
    }

    static MarkerSet set(Marker... markers) {
        MarkerSet set = new MarkerSet();
        for (Marker m : markers) {
            set.markers.addElement(m);
        }
        return set;
    }

    @Test
    public void findThemesJoinsNearMarkersUnderTheThreshold() {
        Marker a = marker("A", 0, 0, 2, 1, 1);
        Marker b = marker("B", 0.1, 0, 1, 0, 1);
        Marker c = marker("C", 0.9, 0, 1, 0, 1);
        Marker far = marker("Far", -1.5, 0, 1, 0, 1);
        MarkerSet set = set(a, b, c, far);

        // At 0.33, A and B, 0.1 apart, form theme 0, named after A. C and Far each stand apart,
        // which gives three themes.
        set.findThemes(0.33);
        assertEquals(3, set.countThemes());
        assertEquals("A", set.themename(0));
        assertEquals(0, b.theme);
        assertEquals(1, c.theme);
        assertEquals(0.2, set.themeR(1), 0);
        // B, weight 0.5 against A's 1.0, pulls the centre a third of the way
        assertEquals(0.1 / 3, set.themeX(0), 1e-12);
        assertEquals(0.833f / 3, set.themehue(1), 1e-6);

        // groups 1.0 or more away never join, whatever the threshold
        set.findThemes(5);
        // At 5, C joins the A-B group, but Far, 1.5 from A, stays on its own, leaving two themes.
        assertEquals(2, set.countThemes());
        assertEquals(0, c.theme);
        assertEquals(1, far.theme);

        // At 0.01 not even A and B join, and the expected result is no themes at all, with A back
        // at -1.
        set.findThemes(0.01);
        assertEquals(0, set.countThemes());
        assertEquals(-1, a.theme);
    }

    @Test
    public void normaliseOutliersRecentresOnTheWeightedMeanAndClampsOutliers() {
        MarkerSet set = set(marker("A", 1, 0, 3), marker("B", -1, 0, 1), marker("C", 0, 1, 1),
                marker("D", 0, -1, 1), marker("Far", 20, 0, 1));
        // weighted mean (22/7, 0); the spread's clamp radius, 1.75 times the root mean square
        double[][] centred = {{-15 / 7.0, 0}, {-29 / 7.0, 0}, {-22 / 7.0, 1}, {-22 / 7.0, -1}, {118 / 7.0, 0}};
        // An unweighted root mean square over all five centred points.
        double squares = 0;
        for (double[] p : centred) {
            squares += p[0] * p[0] + p[1] * p[1];
        }
        double rad = 1.75 * Math.sqrt(squares / 5);

        set.normaliseOutliers();
        // the turn onto the principal axes keeps each distance from the centre
        for (int i = 0; i < 5; i++) {
            Marker m = (Marker) set.byIndex(i);
            // Here rad comes to about 14.17, so only Far, about 16.86 from the centre, is pulled
            // in to the radius. Every other marker keeps its distance.
            double expected = Math.min(rad, Math.hypot(centred[i][0], centred[i][1]));
            assertEquals(expected, Math.hypot(m.xpos, m.ypos), 1e-9);
        }
    }

    @Test
    public void normaliseAndRotatePointsTurnsOntoThePrincipalAxes() {
        MarkerSet set = set(marker("A", 1, 2, 3), marker("B", -2, 0.5, 1), marker("C", 0.5, -1.5, 2),
                marker("D", 1.5, 1, 5));
        double[] distances = new double[4];
        for (int i = 0; i < 4; i++) {
            Marker m = (Marker) set.byIndex(i);
            distances[i] = Math.hypot(m.xpos, m.ypos);
        }
        // Afterwards the frequency-weighted sum of x times y is zero, and each distance from the
        // origin is unchanged, so the points have only been turned about the origin.
        set.normaliseAndRotatePoints();
        double xy = 0;
        for (int i = 0; i < 4; i++) {
            Marker m = (Marker) set.byIndex(i);
            xy += m.frequency * m.xpos * m.ypos;
            assertEquals(distances[i], Math.hypot(m.xpos, m.ypos), 1e-9);
        }
        assertEquals(0, xy, 1e-9);
    }

    @Test
    public void calculateScreenPositionPutsTheFarthestMarkerAtOneOver105() {
        // A, at distance 5, is the farthest, so every coordinate is divided by 1.05 × 5 = 5.25.
        MarkerSet set = set(marker("A", 3, 4, 1), marker("B", 0, 1, 1));
        set.calculateScreenPosition();
        assertEquals(3 / 5.25, ((Marker) set.byIndex(0)).longitude, 1e-12);
        assertEquals(1 / 5.25, ((Marker) set.byIndex(1)).latitude, 1e-12);
    }

    @Test
    public void linkStrengthsDropSelfLinksAndSimilarityIsTheDotProduct() {
        // A links to itself at 0.9 and to B at 0.5. B links to A at 0.2 and to C at 0.4. C links
        // only to itself, so C's direct vector ends up all zeros.
        Marker a = marker("A", 0, 0, 1, 0, 0.9, 1, 0.5);
        Marker b = marker("B", 0, 0, 1, 0, 0.2, 2, 0.4);
        Marker c = marker("C", 0, 0, 1, 0, 1.0);
        set(a, b, c).calculateLinkStrengths();
        assertArrayEquals(new double[] {0, 0.5, 0}, a.getDirectLinkStrengthVector(), 0);
        assertArrayEquals(new double[] {0.2, 0, 0.4}, b.getDirectLinkStrengthVector(), 0);
        assertArrayEquals(new double[] {0, 0.2, 0.2}, b.getConceptSimilarityVector(), 1e-12);
        assertArrayEquals(new double[] {0.25, 0, 0}, a.getConceptSimilarityVector(), 1e-12);
    }

    @Test
    public void normaliseScalesToUnitLengthInPlaceAndLeavesZeroAlone() {
        MarkerSet set = new MarkerSet();
        double[] v = {3, 4};
        // assertSame shows the array passed in is scaled in place and returned. (3, 4) has length
        // 5, which gives (0.6, 0.8). A zero vector comes back as zeros, with no division by zero.
        assertSame(v, set.normalise(v));
        assertArrayEquals(new double[] {0.6, 0.8}, v, 1e-12);
        assertArrayEquals(new double[] {0, 0}, set.normalise(new double[] {0, 0}), 0);
    }

    /** One step of a marker linked with strength 0.5 to another at distance d along x. */
    static double step(int rule, double d) {
        Marker a = marker("A", 0, 0, 1, 1, 0.5);
        Marker b = marker("B", d, 0, 1, 0, 0.5);
        // The same rule is given both to the panel and to iterateMarker.
        LexMapPanel panel = new LexMapPanel("t", "m", null, rule);
        panel.markers = set(a, b);
        panel.markers.calculateLinkStrengths();
        panel.iterateMarker(a, rule, 0);
        return a.xpos;
    }

    @Test
    public void gaussianAndLinearForcesPullAlongTheLinkAgainstARepulsion() {
        // Each expected value is the pull of 0.5 × d × rate minus a push: exp(-(d × rate)²) for
        // GAUSSIAN and a constant 1 for LINEAR. At d = 3 the results are about -0.861 and -0.9. At
        // d = 30 the Gaussian push has almost vanished, about 0.982, while the linear result is
        // exactly 0.
        double rate = 0.2 / 3;
        assertEquals(0.5 * 3 * rate - Math.exp(-(3 * rate) * (3 * rate)), step(LexMapPanel.GAUSSIAN, 3), 1e-12);
        assertEquals(0.5 * 30 * rate - Math.exp(-(30 * rate) * (30 * rate)), step(LexMapPanel.GAUSSIAN, 30), 1e-12);
        assertEquals(0.5 * 3 * rate - 1, step(LexMapPanel.LINEAR, 3), 1e-12);
        assertEquals(0.5 * 30 * rate - 1, step(LexMapPanel.LINEAR, 30), 1e-12);
    }
}
