/*
 * Writes text as UTF-8 into a temporary file, reads it back through MarkerCompiler.get using the
 * file's URL, and checks the MarkerSet that results. The cases cover comment skipping, coordinate
 * scaling, link, colour and frequency fields, degree-minute numbers, and how a field that fails to
 * parse affects only its own marker.
 */
package lexi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading a data file through MarkerCompiler and DataFileEnumeration. */
public class MarkerCompilerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MarkerSet read(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A file URL lets relative page links resolve against the temporary folder.
        return new MarkerCompiler().get(f.toURI().toURL());
    }

    Marker at(MarkerSet set, int i) {
        return (Marker) set.byIndex(i);
    }

    @Test
    public void readsEveryFieldOfEachMarkerAndSkipsComments() throws Exception {
        // Skips three comment styles. Each marker is y, x, name with an optional ">>" page,
        // "r:g:b:frequency", a list of link indexes, and a list of weights.
        MarkerSet set = read("# a comment\n// another\n/* and a\n block */\n"
                + "10 20 \"First>>page.html\" \"255:0:0:3\" \"1\" \"0.5\"\n"
                + "-40 5 \"Second\" \"0:128:255:2\" \"0,1\" \"0.25,0.75\"\n");
        assertEquals(2, set.markers.size());
        Marker first = at(set, 0);
        Marker second = at(set, 1);
        // the first number is y, the second x; both are divided by 1.05 times the largest, 40
        assertEquals(20 / 42.0, first.longitude, 1e-12);
        assertEquals(10 / 42.0, first.latitude, 1e-12);
        assertEquals(5 / 42.0, second.xpos, 1e-12);
        assertEquals(-40 / 42.0, second.ypos, 1e-12);
        assertEquals("First", first.desc);
        // The file lies in the folder root, so page.html resolves there.
        assertEquals(new URL(tmp.getRoot().toURI().toURL(), "page.html"), first.url);
        assertNull(second.url);
        // The fourth colon part is the frequency, not an alpha value, so the colour is plain RGB.
        // Connectivity follows from it: 0.5 × 3 = 1.5 for the first marker and (0.25 + 0.75) × 2 =
        // 2.0 for the second.
        assertEquals(new Color(0, 128, 255), second.color);
        assertEquals(3, first.frequency);
        assertEquals(0.5, first.getLinkStrength(1), 0);
        assertEquals(0.25, second.getLinkStrength(0), 0);
        assertEquals(0.75, second.getLinkStrength(1), 0);
        // connectivity is the sum of the weights times the frequency
        assertEquals(1.5, first.connectiv, 1e-12);
        assertEquals(2.0, second.connectiv, 1e-12);
    }

    @Test
    public void readsDegreesAndMinutesAndSkipsWordsWhereANumberIsDue() throws Exception {
        // The words are skipped, and "@51.30" is read as 51 degrees 30 minutes, that is 51.5. 51.5
        // is also the largest magnitude, which sets the scale at 1.05 × 51.5.
        MarkerSet set = read("north @51.30 west @-0.30 \"A\" \"1:1:1:1\" \"0\" \"1\"");
        Marker a = at(set, 0);
        assertEquals(51.5 / (1.05 * 51.5), a.latitude, 1e-9);
        assertEquals(-0.5 / (1.05 * 51.5), a.longitude, 1e-9);
    }

    @Test
    public void aFieldThatDoesNotParseLeavesOnlyThatPartOfItsMarkerOut() throws Exception {
        // A has an unreadable page scheme, a non-numeric colour and a non-numeric relation list. B
        // has one bad index. C has two relations but only one weight.
        MarkerSet set = read("1 1 \"A>>nosuch:page\" \"red:0:0:2\" \"none\" \"1\""
                + " 2 2 \"B\" \"1:1:1:1\" \"0,x\" \"1,1\" 3 3 \"C\" \"1:1:1:1\" \"0,1\" \"0.5\"");
        assertEquals(3, set.markers.size());
        assertEquals("A", at(set, 0).desc);
        assertNull(at(set, 0).url);
        assertEquals(Color.white, at(set, 0).color);
        assertEquals(1, at(set, 0).frequency);
        assertEquals(0, at(set, 0).linkToNode.size());
        assertEquals(0.0, at(set, 0).connectiv, 0);
        // a relation list that parses only in part leaves the weights unread
        assertEquals(0, at(set, 1).linkToNode.size());
        // a relation without a weight is left out
        assertEquals(1, at(set, 2).linkToNode.size());
        assertEquals(0.5, at(set, 2).getLinkStrength(0), 0);
    }
}
