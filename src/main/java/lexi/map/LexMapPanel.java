package lexi.map;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * AWT panel that draws the markers onto a square off-screen image, on a world grid running from
 * -30000 to 30000 on each axis around the origin. It also handles panning, zooming, right-button
 * line drawing and the iterative layout ("learning") of the markers.
 */
public class LexMapPanel extends Panel {
    /**
     * Values for movementMethod. Any other value selects the third force rule in iterateMarker.
     */
    public static int GAUSSIAN = 0;
    public static int LINEAR = 1;

    boolean parallelProcessing = false;
    boolean learning = false;
    int totalNumberOfIterations = 1000;
    int iterationsSinceClick = 0;
    int numThemes = 0;
    /**
     * About 0.0667. It scales distance in both force rules of iterateMarker.
     */
    double learningRate = 0.2 / 3;
    int movementMethod = GAUSSIAN;
    Random randomGenerator = new Random();
    
    int oldWidth, oldHeight;
    int widthOffset = 0;
    int heightOffset = 0;

    int oldViewportX = 0;
    int oldViewportY = 0;

    Point startDragPoint;
 
    private String target, markerData;
    private String statusDisplay = "loading";
    private Applet parent;
    private boolean redrawGraphics = true;
    private boolean initialised = false;
    public boolean redrawn = false;
    Marker first;
    private Graphics graphicsContext = null;
    int paints = 0;

    Image validBuffer = null;
    Image shown = null;
    
    Color mapColor = new Color(0, 0, 0);
    
    /* Labels */
    LabelPlane displayedLabelPlane;
    LabelPlane labelPlane;
    
    /* Maintenance variables */
    Hashtable netpoints = new Hashtable();
    int dimension, scaledim;
    int viewportx = 0;
    int viewporty = 0;

    int max_index = 1;
    int rotation = 0;

    MarkerSet markers = null;

    Font markerFont = new Font("SansSerif", Font.BOLD, 12);
    Font themeFont = new Font("SansSerif", Font.BOLD, 20);

    FontMetrics markerFontMetrics = getFontMetrics(markerFont);
    FontMetrics themeFontMetrics = getFontMetrics(themeFont);

    /* Variables used for bitmap-based drawLine algorithms */
    boolean[][] pixels;
    
    /* Variables to hold the lines being drawn by the user */
    DrawLine currentLineDrawn = null;
    DrawLineSet drawLineSet = new DrawLineSet();

    public LexMapPanel(String target, String markerData,
                       Applet parent, int movementType) {
	this.target = target;
	this.markerData = markerData;
	this.parent = parent;
        this.movementMethod = movementType;
	addMouseListener(
             new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    mouseClick(e);
		}
		public void mousePressed(MouseEvent e) {
		    mousePress(e);
		}
	    } );
        addMouseMotionListener ( 
            new MouseMotionAdapter () {
                public void mouseDragged ( MouseEvent e ) {
                    mouseDrag(e);
                }
            }
        );
        setBackground ( new Color(40,40,40) );
    }

    /** Copy the state of another map panel */
    public LexMapPanel ( LexMapPanel sourceMap ) {
        addMouseListener(
             new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    mouseClick(e);
		}
		public void mousePressed(MouseEvent e) {
		    mousePress(e);
		}
	    } );
        addMouseMotionListener ( 
            new MouseMotionAdapter () {
                public void mouseDragged ( MouseEvent e ) {
                    mouseDrag(e);
                }
            }
        );
        parent = sourceMap.parent;
        target = sourceMap.target;
        netpoints = (Hashtable) sourceMap.netpoints.clone();
        dimension = sourceMap.dimension;
        scaledim = sourceMap.scaledim;
        max_index = sourceMap.max_index;
        markers = new MarkerSet(sourceMap.markers);
        pixels = sourceMap.pixels;
        initialised = sourceMap.initialised;
        totalNumberOfIterations = sourceMap.totalNumberOfIterations;
        iterationsSinceClick = sourceMap.iterationsSinceClick;
        numThemes = sourceMap.numThemes;
        movementMethod = sourceMap.movementMethod;
        drawLineSet = new DrawLineSet(sourceMap.drawLineSet);
        setNumberOfPointsShow(50);
        setBackground ( new Color(40,40,40) );
    }

    /***************************************************************************
     * Public Methods
     *
     **************************************************************************/
    /**
     * Method determining which of the iteration types to use. Used as a 
     * convenience method for LexiMapApplet
     */
    public void setLearningType(int iterationType) {
        movementMethod = iterationType;
    }

    /**
     * Method determining which of the iteration types is being used. Used as a 
     * convenience method for LexiMapApplet
     */
    public int getLearningType() {
        return movementMethod;
    }

    /**
     *  Setup the layout, and read the map
     */
    public void map_init() {
	// Sizes must be known before loading, because the status text is painted into the panel.
	changeDimension(getSize());
	
	// Create a marker provider and initialise it
	MarkerProvider provider = new MarkerCompiler();

	try {
	    showStatus("Loading markers");
	    System.err.println("Getting markers from: " + markerData);
	    // Resolved relative to the page that holds the applet.
	    URL dataURL = new URL (parent.getDocumentBase(), markerData);
	    System.out.println("dataURL = " + dataURL);
	    markers = provider.get(dataURL);
	    showStatus("Markers loaded");
	} catch (Exception e) {
	    System.err.println("Got an exception: " + e);
	    showStatus("Exception: " + e);
	    // markers is left empty, so painting and the controls still work, and the link, theme and
	    // position steps below are skipped.
	    markers = new MarkerSet();
	    return;
	}
	
	markers.calculateLinkStrengths();
	markers.normaliseOutliers();
	markers.calculateScreenPosition();
	markers.findThemes();
	numThemes = markers.countThemes();
        setNumberOfPointsShow(50);
    }

    public void changeDimension(Dimension dim) {
        // The image is a square on the shorter side, centred by the offsets. Example: 800x600
        // gives dimension 600, widthOffset 100, heightOffset 0, scaledim 570. This also resets any
        // zoom set by mouseClick.
        dimension = (dim.height < dim.width ? dim.height : dim.width);
        scaledim = dimension;
        redrawGraphics = true;
        oldHeight = dim.height;
        oldWidth = dim.width;
        widthOffset = (dim.width - scaledim)/2;
        heightOffset = (dim.height - scaledim)/2;
        scaledim = (int) (scaledim*.95);
    }

    /**
     * Overridden so AWT does not clear the background before painting, which would flicker under
     * the full-size image.
     */
    public void update(Graphics go) {
        graphicsContext = go;
        paint(go);
    }

    public void paint(Graphics g) {
        Dimension dim = getSize();
	if (dim.height != oldHeight || dim.width != oldWidth) {
            changeDimension(dim);
        }

	// map_init runs at most once; the flag is set even when loading failed.
	if (!initialised) {
            map_init();
	}
        
	initialised = true;

	if (redrawGraphics) {
            draw_map();
	}
        
	redrawGraphics = false;

	// No image built yet, so only the status text is shown.
	if (validBuffer == null) {
            g.setColor(new Color(255,255,255));
            g.fillRect(0,0,getSize().width, getSize().height);
            g.setColor(Color.black);
            g.drawString (statusDisplay, 50, 50);
	} else {
            g.drawImage (validBuffer,widthOffset,heightOffset,null);
            shown = validBuffer;
            paints = paints-1;
        }

	// Learning is driven by painting: iterate ends with map_paint, which schedules the next paint.
	// It stops only when stopLearning clears the flag.
	if (learning) {
            iterate();
        }
    }

    public void map_paint() {
        redrawGraphics=true;
        repaint();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        map_paint();
    }

    public void draw_map() {
        // paints counts built images not yet drawn by paint. A new image is not built until the
        // previous one has been shown.
        if (paints>0) {
            repaint();
            return;
        }
        Image buffer = createImage(dimension, dimension);
        Graphics localGraphics = buffer.getGraphics();
        localGraphics.setColor(Color.black);
        localGraphics.fillRect(0,0, dimension, dimension);
        labelPlane = new LabelPlane();
        
        /* Paint routines */

        /* This line MUST be above drawing any other item except the map */
        drawMapOutline(localGraphics);

        // Draw the themes first, so the markers are drawn on top of them
        for (int i=0;i<markers.groups.size();i++) {
            drawTheme(localGraphics,i);
        }

        int limit=0;

        // The slider percentage can exceed the current marker count, so clamp it.
        if (max_index>markers.markers.size()) {
            max_index = markers.markers.size();
        }

        Marker mark;

        // Links, then points, then labels, so each layer covers the one before. Counting down puts
        // lower indices on top.
        for (int i=max_index-1;i>=0;i--)
        {
            mark = (Marker) markers.markers.elementAt(i);
            if (mark.getVisibility()) {
                drawMarkerLinks(mark, localGraphics, i );
            }
        }

        for (int i=max_index-1;i>=0;i--)
        {
            mark = (Marker) markers.markers.elementAt(i);
            if (mark.getVisibility()) {
                drawMarkerPoint(mark, localGraphics, i );
            }
        }
        
        for (int i=max_index-1;i>=0;i--)
        {
            mark = (Marker) markers.markers.elementAt(i);
            if (mark.getVisibility()) {
                drawMarkerLabel(mark, localGraphics, i );
            }
        }

        showStatus("finished painting");
        
        // replacing existing buffered image
        validBuffer = buffer;
        buffer = null;
        displayedLabelPlane = labelPlane;
        paints++;
        drawNumberOfIterations(localGraphics);

        /**
         * FIXME:
         * The setScaleParameters should be done somewhere else...it is lame to 
         * call it at paint all the time
         */
        drawLineSet.setScaleParameters( viewportx,viewporty,scaledim,dimension,
                rotation);
        drawLineSet.draw(localGraphics);
        localGraphics.dispose();
    }


    /**
     *  Find the point associated with a URL, and draw it
     */
    private void drawMarkerPoint(Marker mark, Graphics localGraphics, 
            int i) {
        Point coords = calculateScreenCoordinates(mark);

        // The hue runs from 0 to 0.833, so the first and last markers do not both come out red.
        Color color = Color.getHSBColor(0.833f*i/markers.markers.size(),1,0.5f);
        if (numThemes > 0 && mark.theme>=0) {
            color= Color.getHSBColor(markers.themehue(mark.theme),1,0.5f);
        }
        
        // The connectivity of the marker at index 0 is taken as the maximum. When it is 0, every
        // point gets the middle size.
        double maxconnect = ((Marker)markers.byIndex(0)).connectiv;
        double scaledconnectivity = 0.5;
        if (maxconnect > 0) {
            scaledconnectivity = (mark.connectiv/maxconnect);
        }

        // Radius ranges from 5 to 13 pixels. Example: half the maximum connectivity gives 5 + 4 =
        // 9.
        int circleRadius = 5 + ((int)(8 * scaledconnectivity));

        localGraphics.setColor(color);
        localGraphics.fillOval(coords.x-circleRadius, coords.y-circleRadius,
                             2*circleRadius, 2*circleRadius);
    }
    
    
    private void drawTheme(Graphics g, int ix) {
        Color col = Color.getHSBColor ( markers.themehue(ix), 1.0f, markers.themeW(ix) );
        Point p = calculateScreenCoordinates ( markers.themeX(ix), markers.themeY(ix) );
        // Equals r*scaledim/2, so r = 1 is half the scaled grid width.
        int r = scale(markers.themeR(ix));
        g.setColor(col);
        g.drawOval( p.x-r, p.y-r, 2*r, 2*r );
        g.drawOval( p.x-r+1, p.y-r+1, 2*r-2, 2*r-2 );

        String text = markers.themename(ix);
        int left = p.x-themeFontMetrics.stringWidth(text)/2;
        
        g.setFont(themeFont);
        g.drawString( text, left+2, p.y );
    }

    public int scale (double r) {
        return (int) (30000*r*scaledim/60000.0);
    }

    public Point calculateScreenCoordinates(double x, double y) {
        // rotation is in degrees.
        double ang = rotation*3.14159/180;
        double si = Math.sin(ang);
        double co = Math.cos(ang);

        /* Rotate the point */
        double xtmp, xseek, yseek;
        // At rotation 0 the inputs swap: screen x comes from y (latitude) and screen y from x
        // (longitude).
        xtmp = co*y - si*x;
        y = si*y + co*x;
        x = xtmp;
        
        /* Translate the point with regards to the viewport */
        xseek = x * 30000 - viewportx;
        yseek = y * 30000 - viewporty;

        /* Rescale the point */
        xseek = xseek * scaledim / 60000;
        // The negative divisor turns upward world y into upward screen movement. Example: x = 0.5,
        // viewport 0, scaledim 570, dimension 600 gives 15000*570/60000 = 142, then 142 + 300 =
        // 442.
        yseek = yseek * scaledim / -60000;

        int screenX = (int) xseek + dimension/2;
        int screenY = (int) yseek + dimension/2;
        return new Point(screenX, screenY);
    }

    public Point calculateScreenCoordinates(Marker p) {
        double x = p.longitude;
        double y = p.latitude;
        double ang = rotation * 3.14159/180;
        double si = Math.sin(ang);
        double co = Math.cos(ang);

        /* Rotate the point */
        double xtmp, xseek, yseek;
        xtmp = co*y - si*x;
        y = si*y + co*x;
        x = xtmp;
        
        /* Translate the point with regards to the viewport */
        xseek = x * 30000 - viewportx;
        yseek = y * 30000 - viewporty;

        /* Rescale the point */
        xseek = xseek * scaledim / 60000;
        yseek = yseek * scaledim / -60000;

        int screenX = (int) xseek + dimension/2;
        int screenY = (int) yseek + dimension/2;
        return new Point(screenX, screenY);
    }

    /**
     *  Draw the nets give an index and a buffer to draw into
     */
    private void drawMarkerLinks(Marker mark, Graphics gr, int index) {
        Point coords = calculateScreenCoordinates(mark);
        // Links are drawn only for markers whose index key was put into netpoints by a click or
        // activatePoint.
        if (! netpoints.containsKey(String.valueOf(index))) {
            return;
        }

        // Starts at 0, so the normalising maximum is never negative.
        double max=0;

        // Find the stongest link, so that we can normalise later
        for (int i=0;i<mark.linkToNode.size();i++) {
            double similarity = ((Double)mark.linkStrength.elementAt(i)).doubleValue();
            if (similarity > max) {
                max=similarity;
            }
        }

        for (int i=0;i<mark.linkToNode.size();i++) {
            int ix = ((Integer)mark.linkToNode.elementAt(i)).intValue();
            // Links to markers hidden by the point-count setting are not drawn.
            if (ix >= max_index) {
                continue;
            }
            double source = ((Double)mark.linkStrength.elementAt(i)).doubleValue();
            // Brightness is (s + 0.2)/(max + 0.2). The strongest link gets 1.0. With max 0.8, a
            // zero-strength link gets 0.2. The offset keeps weak links visible and the divisor
            // non-zero when all strengths are 0.
            source = (source + 0.2) / (max + 0.2);
            Color color = Color.getHSBColor(
                0.833f*index / markers.markers.size(), 1.0f, (float)source);

            if (numThemes > 0 && mark.theme>=0) {
                color= Color.getHSBColor(markers.themehue(mark.theme),
                    1.0f, (float)source);
            }
            gr.setColor(color);
            Marker child = (Marker) markers.byIndex(ix);
            Point p2 = calculateScreenCoordinates(child);

            gr.drawLine(coords.x, coords.y, p2.x, p2.y);
        }
    }

    /**
     *  Toggle the visibility of a marker, given that marker's id.
     */
    public void setMarkerVis(int index, boolean vis) {
        ((Marker)markers.byIndex(index)).setVisibility(vis);
    }

    /**
     * Draw a particular marker label. Parameter i determines the index
     * in the marker set of the marker being drawn.
     */
    private void drawMarkerLabel(Marker mark, Graphics gr, int i) {
        Point loc = calculateScreenCoordinates(mark);

	int down = loc.y+markerFontMetrics.getDescent();
	int left = loc.x-markerFontMetrics.stringWidth(mark.desc)/2;
	int right= loc.x+markerFontMetrics.stringWidth(mark.desc)/2;
	int top = loc.y-markerFontMetrics.getAscent();
	// The extra 2 matches the text being drawn from left+2. This rectangle is what mouseClick
	// hit-tests through labelPlane.
	Rectangle bgRect= new Rectangle( left, top, right-left+2, down-top );

        gr.setColor(mark.color);
        gr.setFont(markerFont);
        
        gr.drawString( mark.desc, left+2, loc.y );
        labelPlane.allocate( bgRect, mark.url, i );
    }
 
    /**
     * Draw the number of iterations so far.
     */
    void drawNumberOfIterations(Graphics gr) {
        gr.setColor(Color.white);
	gr.setFont(markerFont);
        int ascent = markerFontMetrics.getAscent();
	gr.drawString("Iterations = "+totalNumberOfIterations, 2, ascent );
    }

    /**
     * Draw the outline of the "map" - excluding the points, labels, links.
     * This consists of a 60000x60000 grid, with its center lines in green
     */
    private void drawMapOutline(Graphics g) {
        g.setColor(Color.gray);
        
        // Draw a 60000x60000 grid centered around the origin
        for (int x=-30000; x<=30000; x+=6000 )
        {
            // Lines every 6000 units, 11 per direction. The grid ignores rotation.
            g.drawLine(
                (  x -viewportx) * scaledim / 60000 + dimension/2,
                ( -30000 + viewporty) * scaledim / 60000 + dimension/2,
                (  x -viewportx) * scaledim / 60000 + dimension/2,
                (  30000 + viewporty) * scaledim / 60000 + dimension/2  );

            g.drawLine(
                ( -30000 -viewportx) * scaledim / 60000 + dimension/2,
                ( x + viewporty) * scaledim / 60000 + dimension/2,
                ( 30000 -viewportx) * scaledim / 60000 + dimension/2,
                ( x + viewporty) * scaledim / 60000 + dimension/2   );
        }

        // Draw the center lines of the grid in green
        g.setColor(Color.green);
        g.drawLine(
            (            -viewportx) * scaledim/60000 + dimension/2,
            (-30000 + viewporty) * scaledim/60000 + dimension/2,
            (           -viewportx) * scaledim/60000 + dimension/2,
            (30000 + viewporty) * scaledim/60000 + dimension/2  );

        g.drawLine(
            (-30000 -viewportx) * scaledim/60000 + dimension/2,
            (          viewporty) * scaledim/60000 + dimension/2,
            (30000 -viewportx) * scaledim/60000 + dimension/2,
            (          viewporty) * scaledim/60000 + dimension/2   );
    }

    /**
     * Get a particular user-defined color from the html page
     */
    Color getColorPref(String name) {
	// The parameter must be hex digits without a prefix. Otherwise parseInt throws
	// NumberFormatException.
	String hex = parent.getParameter(name);
	int color = Integer.parseInt(hex, 16);
	return new Color(color);
    }

    /**
     * Show the given text on the screen if we are not using buffered images,
     * and pass it on to the applet's status display.
     */
    public void showStatus(String text) {
	statusDisplay = text;
        parent.showStatus(statusDisplay);
	// The status text is only painted while no image exists, so a repaint is needed only then.
	if (validBuffer==null) {
	    repaint();
	}
    }

    /**
     *  Draw the net for the marker with the given index and make it visible
     */
    public void activatePoint(int i) {
        if (i >= 0) {
            System.out.println("Drawing net for index " +  i);
            netpoints.put(String.valueOf(i), new Integer(i));
            Marker mark = (Marker) markers.byIndex(i);
            mark.setVisibility(true);
            markers.linkedNodesVisible(mark);
        }
    }

    /**
     *  Takes the index of the marker and shows its page in the browser
     */
    public void loadPage(int index) {
        URL url = ((Marker)markers.byIndex(index)).url;
	if (url != null) {
            System.out.println("Going to "+url);
	    if (target != null) {
                parent.getAppletContext().showDocument(url, target);
            } else {
                parent.getAppletContext().showDocument(url);
            }
        }
    }

    /**
     *  Click on map to find nearest point and draw net
     */
    public void mouseClick(MouseEvent e) {
        Point p = e.getPoint();
        // Convert to coordinates inside the centred square image.
        Point q = new Point ( p.x-widthOffset, p.y-heightOffset );
       
        // Zoom changes scaledim by a factor of 1.2 per click. It lasts until the panel is resized.
        if ( e.isShiftDown() ) { /* ZOOM IN */
            scaledim = (int)(scaledim*1.2);
            map_paint();
        } else
        if ( e.isControlDown() ) { /* ZOOM OUT */
            scaledim = (int)(scaledim/1.2);
            map_paint();
        } else
        if ((e.getModifiers() & InputEvent.META_MASK) != 0) { 
            /**
             * Right (or meta) mouse click
             */
            if ( drawLineSet.size() > 1 ) {
                drawLineSet.clear();
                map_paint();
            } else 
            {
                drawLineSet.clear();
                Point coords = world_coords ( q );
                System.out.println("Mouse clicked once... "
                    + "looking for point " + q);
                drawLineSet.clear();

                if ( coords != null ) {
                    viewportx = 0;
                    viewporty = 0;
                    map_paint();
                }
            }
        } else {
            /**
             * Single left mouse click
             */
            System.out.println("Mouse left-clicked... "
                + "looking for point " + q);
            // A negative index means no label lies under the point. Clicking off every label
            // removes all shown nets.
            int index=labelPlane.getIndexFor(q);
            URL url = (URL)labelPlane.getAnnotationFor(index);

            if ( index >=0 ) {
                System.out.println("Drawing net for index " +  index);
                netpoints.put(String.valueOf(index), new Integer(index));
                Marker mark = (Marker) markers.markers.elementAt(index);
                markers.linkedNodesVisible(mark);
                map_paint();
            } else {
                netpoints.clear();
                map_paint();
            }

            if (url != null) {
                System.out.println("Going to "+url);
                if (target != null) {
                    parent.getAppletContext().showDocument(url, target);
	    } else {
		parent.getAppletContext().showDocument(url);
	    }
	}
        }
    }

    /**
     *  On mouse press, save current view parameters if panning
     */
    public void mousePress ( MouseEvent e ) {
        Point p = e.getPoint();
        if ( (e.getModifiers() & InputEvent.META_MASK) != 0 /*or right mouse button, as we assume*/ ) {
            p = new Point ( p.x-widthOffset, p.y-heightOffset );
            currentLineDrawn = new DrawLine();
            currentLineDrawn.setScaleParameters(viewportx,viewporty,scaledim,
                    dimension,rotation);
            currentLineDrawn.addPoint ( p.x, p.y );
            drawLineSet.addLine(currentLineDrawn);
        } else {
            p = new Point ( p.x-widthOffset, p.y-heightOffset );
            // Saved at press time so each drag step is measured from the press, not added
            // cumulatively.
            oldViewportX = viewportx;
            oldViewportY = viewporty;
            startDragPoint = p;
        }
    }

    /**
     *  Drag the mouse to pan around
     */
    public void mouseDrag ( MouseEvent e ) {
        Point p = e.getPoint();
        if ( (e.getModifiers() & InputEvent.META_MASK) != 0 /*right mouse button, for lack of a better judgement*/ ) {
            p = new Point ( p.x-widthOffset, p.y-heightOffset );
            currentLineDrawn.addPoint ( p.x, p.y );
        }
        else
        {
            p = new Point ( p.x-widthOffset, p.y-heightOffset );
            int distX = startDragPoint.x-p.x;
            int distY = startDragPoint.y-p.y;
            // Pixels become grid units via 60000/scaledim. Example: scaledim 570, a 57-pixel drag
            // moves 6000 units, one grid cell. Y is reversed because screen y grows downward.
            viewportx = oldViewportX+(distX*60000)/scaledim;
            viewporty = oldViewportY-(distY*60000)/scaledim;
        }
        map_paint();
    }

    /** Convert screencoordinates to world coordinates */
    private Point world_coords (Point p) {
        int screenX = p.x;
        int screenY = p.y;
        
        // Inverse of the screen mapping without rotation. Returns null outside the ±30000 grid.
        double l = (screenX-dimension/2);
        double y = (screenY-dimension/2)*-60000.0/scaledim+viewporty;
        double x = l*60000.0/scaledim+viewportx;

        if ((Math.abs(x)>30000)||(Math.abs(y)>30000)) {
            return null;
        } else {
            Float fx = new Float(x);
            Float fy = new Float(y);

            return new Point(fx.intValue(),fy.intValue());
        }
    }

    /**
     *  Randomize and reset all settings
     */
    public void randomiseMarkers()
    {
        totalNumberOfIterations = 0;
        iterationsSinceClick = 0;
        System.out.println(" randomising markers");
        this.markers.randomise();
	map_paint();
    }

    public void load_spreadsheet(String str) {}

    /**
     * Carries out several repetitions of the map iteration each cycle
     */
    public void iterate() {
        // iterate 10 times
        for (int i=0;i<10;i++) {
            // Forces for all markers are computed, then movePoints runs. Without
            // parallelProcessing each marker has already moved inside iterateMarker, so later
            // markers see updated positions.
            Enumeration elements = markers.markers.elements();
            Marker mark;
            int ix=0;
            while (elements.hasMoreElements()) {
                mark = (Marker) elements.nextElement();
                iterateMarker( mark, movementMethod, ix);
                ix++;
            }
            markers.movePoints(parallelProcessing);
        }
    
        totalNumberOfIterations += 10;
        iterationsSinceClick += 10;

        /* We go through 10 times as many iterations as the click, as
         * the number of iterations shown is only for the map Iterate
         * function, which iterates 10 times over the markers with each call.
         */
        if (iterationsSinceClick >= 1000) {
            stopLearning();
        }
    
        map_paint();
    }

    /**
     * Calculate all forces on a Marker. A force is a double[] of length 2.
     *
     * @param mark The Marker to be processed.
     * @param learningFunction A Function to show how links affect distances
     */
    public void iterateMarker(Marker mark, int learningFunction, 
                              int marknum) {
        double sumx=0;
        double sumy=0;
    
        // The marker referenced by first is held fixed.
        if (mark == first) {
            return;
        }

        // Indexed by marker position, so it needs an entry for every marker in the set.
        double[] forces = mark.getDirectLinkStrengthVector();

        for (int n=0;n<markers.markers.size();n++) { 
            double da = 1.0 -forces[n];
            double d;
            Marker pl = (Marker) markers.markers.elementAt( n );
            double dx = ( pl.xpos - mark.xpos );
            double dy = ( pl.ypos - mark.ypos );
            d=Math.sqrt( dx*dx + dy*dy);

        if (pl != mark) {
            // Coincident markers exert no force, which also avoids dividing by zero.
            if (d!=0) {
                if (learningFunction==GAUSSIAN) {
                // Attraction grows with distance, and the repulsion term exp(-(d*rate)^2)
                // dominates close up. Example: strength 0.5, d = 10, rate 0.0667 gives 0.333 -
                // 0.641 = -0.308, a push away from pl.
                double movement = (forces[n]*d*learningRate) -
                    Math.exp(-(d*learningRate)*(d*learningRate) );
                sumx += (dx/d)*movement;
                sumy += (dy/d)*movement;
                } else if (learningFunction==LINEAR) {
                // Constant repulsion of 1, offset by attraction that grows with distance.
                double movement = (forces[n]*d*learningRate) - 1;
                sumx += (dx/d)*movement;
                sumy += (dy/d)*movement;
                } else {
                // regarded as true cosine value of the lexSim
                double movement = da*(dx/d);
                double newX = dx-movement;
                sumx += newX;
                movement = da*(dy/d);
                double newY = dy-movement;
                sumy += newY;
                }
            }
        }
        }
        mark.setMovementDirection( sumx,sumy );
        
        if ( !parallelProcessing ) {
            mark.movePoint();
        }
    }

    public void startLearning() {
        iterationsSinceClick=0;
        learning = true;
	map_paint();
    }
    public void stopLearning() {
        learning = false;
        markers.findThemes();
	map_paint();
    }

    /**
     * value is a percentage. 100 shows all markers and 1 or less shows none. Example: 50 of 37
     * markers gives 18, by integer division.
     */
    public void setNumberOfPointsShow(int value) {
        max_index = markers.markers.size();
        if (value != 100) {
            max_index = (max_index * value) / 100;
            if (value <= 1) {
                max_index = 0;
            }
        }
        map_paint();
    }

    public void setThemeSize(int value) {
        // The slider percentage becomes a fraction, and themes are recomputed with it.
        markers.themeBoundary = (value/100.0);
        markers.findThemes();
        map_paint();
    }
}
