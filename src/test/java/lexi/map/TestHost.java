/*
 * Plays both the applet stub and the applet context. The applet reads parameters from params and
 * resolves files against a document base in the given folder, and each showDocument call is
 * recorded as text in documents. start builds the applet on the event thread, shows it in a 500 by
 * 600 frame, and polls until the panel has drawn its first buffer; close disposes every frame. The
 * static helpers let a test thread act on AWT components and inspect them.
 */
package lexi.map;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: parameters, document base, status and shown documents. It starts
 * LexMap as a browser would, in a visible frame, and waits for the first map to be drawn.
 */
class TestHost implements AppletStub, AppletContext {
    /** Two pairs of markers far apart; 50% of the points shows Alpha and Beta. */
    static final String DATA =
          "0.0 -1.0 \"Alpha>>alpha.html\" \"255:0:0:2\" \"1,2\" \"0.9,0.4\"\n"
        + "0.6 -1.0 \"Beta\" \"0:255:0:1\" \"0\" \"0.9\"\n"
        + "0.0  1.0 \"Gamma\" \"0:0:255:1\" \"3,0\" \"0.8,0.4\"\n"
        + "0.6  1.0 \"Delta\" \"255:255:0:1\" \"2\" \"0.8\"\n";

    final Map<String, String> params = new HashMap<>();
    /**
     * Each entry is either the address alone or the address, a space and the target.
     */
    final List<String> documents = new ArrayList<>();
    final File dir;
    /**
     * Replaced on each call to start, so it refers to the latest applet.
     */
    LexMap applet;
    Frame frame;

    TestHost(File dir) {
        this.dir = dir;
    }

    TestHost write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    LexMap start() {
        onEdt(() -> {
            applet = new LexMap();
            // The stub is set before init because an applet's getParameter goes through its stub.
            applet.setStub(this);
            applet.init();
            frame = new Frame();
            frame.add(applet);
            frame.setSize(500, 600);
            frame.setVisible(true);
        });
        // A non-null validBuffer marks the panel's first completed paint.
        waitFor(() -> applet.lexMapPanel.validBuffer != null);
        return applet;
    }

    void close() {
        onEdt(() -> {
            // Covers Max windows and frames from earlier starts, not only the frame made here.
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }

    /**
     * invokeAndWait throws an Error when called from the event thread itself, so that case runs
     * the task directly.
     */
    static void onEdt(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            // Assertion failures are Errors, so they are rethrown unchanged and are reported as
            // failures rather than wrapped.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Evaluates the condition on the event thread every 20 ms for up to 30 seconds. The result
     * comes out through a one-element array because a lambda cannot assign a local variable.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        boolean[] met = new boolean[1];
        while (true) {
            onEdt(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Dispatches a mouse event with the extended modifiers, as the toolkit makes it. */
    static void mouse(Component c, int id, int x, int y, int modifiers, int button) {
        // Click count 1 and no popup trigger. The modifiers are expected to be the DOWN_MASK
        // values.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers,
                x, y, 1, false, button)));
    }

    /** The first component of that type, with that label where one is given, below c. */
    static <T extends Component> T find(Container c, Class<T> type, String label) {
        // Depth-first: each child is checked before its descendants and before the next sibling.
        // Labels come only from Button and Checkbox, a null label matches any component, and null
        // is returned when nothing matches.
        for (Component child : c.getComponents()) {
            String text = child instanceof Button ? ((Button) child).getLabel()
                : child instanceof Checkbox ? ((Checkbox) child).getLabel() : null;
            if (type.isInstance(child) && (label == null || label.equals(text))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() {
        try {
            // A page.html inside the folder, which makes relative links resolve to files there.
            // The page itself is never read.
            return new File(dir, "page.html").toURI().toURL();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public URL getCodeBase() { return getDocumentBase(); }
    /**
     * Null for any parameter that no test has put.
     */
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    // AppletContext
    public void showDocument(URL url) { documents.add(url.toString()); }
    /**
     * Joined with a space, in the form the tests compare against.
     */
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String status) {}
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
