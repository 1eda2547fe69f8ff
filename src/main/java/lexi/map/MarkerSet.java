/*
 * Holds the map's markers and derives grouping and layout from them. findThemes clusters markers
 * greedily, in list order, by longitude and latitude into groups, and the theme accessors read
 * those groups by index. movePoints lets each marker move, recentres the points on their
 * frequency-weighted centre, pulls in outliers, rotates onto principal axes and scales everything
 * to screen. calculateLinkStrengths must fill every marker's direct vector before computing
 * similarities. Group.max_connectiv is static, so every Group shares it, and findThemes resets it.
 */
package lexi.map;

import java.util.Vector;

public class MarkerSet {

    /**
     * Order matters: a marker's position here is the index used for link strengths and for the
     * concept list in findThemes.
     */
    Vector markers = new Vector();
    Vector groups = new Vector();

    double themeBoundary = 0.33;

    MarkerSet() {

    }

    /**
     * Copies each marker and then rebuilds the groups with the default boundary, rather than
     * copying the source's groups.
     */
    MarkerSet(MarkerSet M) {

        for (int mi = 0; mi < M.markers.size(); mi++) {
            Marker X = (Marker) M.markers.elementAt(mi);
            markers.addElement(new Marker(X));
        }

        findThemes();
    }

    /**
     * Out-of-range indices give null instead of throwing.
     */
    public Object byIndex(int i) {

        if ((i >= 0) && (i < markers.size())) {
            return markers.elementAt(i);
        }
        return null;
    }

    public void randomise() {

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);

            X.randomise();
        }
    }

    public int countThemes() {
        return groups.size();
    }

    /**
     * Normalising and screen projection run even when nothing moves, so passing false just
     * refreshes the layout.
     */
    public void movePoints(boolean pleasemove) {
        if (pleasemove) {
            for (int mi = 0; mi < markers.size(); mi++) {
                Marker X = (Marker) markers.elementAt(mi);

                X.movePoint();
            }

        }

        normaliseOutliers();


        calculateScreenPosition();

    }

    public void printPoints() {

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            X.printLocation();
        }

    }

    /**
     * Only ever switches visibility on; markers with no positive link to the centre keep whatever
     * visibility they had. The link index is the marker's position in the list.
     */
    public void linkedNodesVisible(Marker centre) {


        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            if (centre.getLinkStrength(mi) > 0.0) {
                X.setVisibility(true);
            }

        }


    }

    /**
     * A snapshot of one marker's position, with connectivity scaled to at most 1 by findThemes.
     */
    private static class Concept {

        double xpos;
        double ypos;
        double connectiv;
        String name;
        boolean placed;

        public Concept(double x, double y, double c, String n) {
            xpos = x;
            ypos = y;
            connectiv = c;
            placed = false;
            name = n;
        }
    }

    /**
     * A cluster whose position is the connectivity-weighted centre of the concepts joined so far.
     */
    private static class Group {

        int index;
        double xpos;
        double ypos;
        double connectiv;

        float hue = 0.0f;
        double rad = 0.2;

        /**
         * Shared by all groups in every set; themeW divides by it, so it must be current for the
         * latest findThemes run.
         */
        static double max_connectiv = 0.0;

        String name;

        public Group(int i, double x, double y, double c, String n) {
            index = i;
            xpos = x;
            ypos = y;
            connectiv = c;
            name = n;

            if (connectiv > max_connectiv) {
                max_connectiv = connectiv;
            }
        }

        public double distance(Concept C) {
            return Math.sqrt((xpos - C.xpos) * (xpos - C.xpos)
                    + (ypos - C.ypos) * (ypos - C.ypos));
        }

        /**
         * Moves the centre to the weighted mean. Example: a group at (0,0) with weight 0.5 taking
         * a concept at (0.3,0) with weight 0.25 moves to x = 0.075/0.75 = 0.1, and its weight
         * becomes 0.75.
         */
        public void place(Concept C) {

            double weightedX = xpos * connectiv;
            double weightedY = ypos * connectiv;
            double weight = connectiv;
            double conceptWeightedX = C.xpos * C.connectiv;
            double conceptWeightedY = C.ypos * C.connectiv;
            double conceptWeight = C.connectiv;
            xpos = (weightedX + conceptWeightedX) / (weight + conceptWeight);
            ypos = (weightedY + conceptWeightedY) / (weight + conceptWeight);

            connectiv += C.connectiv;
            if (connectiv > max_connectiv) {
                max_connectiv = connectiv;
            }

        }
    }

    /**
     * g must be a valid group index, or Vector.elementAt throws.
     */
    public String themename(int g) {
        return ((Group) groups.elementAt(g)).name;
    }

    public float themehue(int g) {
        return ((Group) groups.elementAt(g)).hue;
    }

    public double themeX(int g) {
        return ((Group) groups.elementAt(g)).xpos;
    }


    public double themeY(int g) {
        return ((Group) groups.elementAt(g)).ypos;
    }

    public double themeR(int g) {
        return ((Group) groups.elementAt(g)).rad;
    }

    /**
     * Maps connectivity into 0.3 to 1.0: the heaviest group gives 1.0, and one with half that
     * weight gives 0.5*0.7+0.3 = 0.65.
     */
    public float themeW(int g) {
        return (float) (((Group) groups.elementAt(g)).connectiv /
                Group.max_connectiv * 0.7 + 0.3);
    }

    public void findThemes() {
        findThemes(themeBoundary);
    }

    /**
     * Below 0.02 grouping is switched off: every marker gets theme -1 and groups stays empty, so
     * countThemes returns 0.
     */
    public void findThemes(double threshold) {
        double maxc = 0.0;

        // Reset before regrouping, since Group's constructor and place only ever raise it.
        Group.max_connectiv = 0.0;
        Vector concepts = new Vector();

        groups = new Vector();

        if (threshold < 0.02) {
            for (int mi = 0; mi < markers.size(); mi++) {
                Marker X = (Marker) markers.elementAt(mi);
                X.theme = -1;
            }
            return;
        }

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            double c = X.connectiv;

            if (c > maxc) {
                maxc = c;
            }
        }

        // Break up into little pieces
        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            double c = X.connectiv;
            double x = X.longitude;
            double y = X.latitude;
            String n = X.desc;

            // Connectivity is scaled so the best-connected marker has weight 1.
            Concept C = new Concept(x, y, c / maxc, n);
            concepts.addElement(C);
        }

        // Join each concept to the nearest group within the threshold, or start a new group
        for (int ci = 0; ci < concepts.size(); ci++) {
            Concept C = (Concept) concepts.elementAt(ci);
            Marker X = (Marker) markers.elementAt(ci);
            // Starting at 1.0 means groups 1.0 or more away are never candidates, so thresholds
            // above 1 act as 1.
            double mindist = 1.0;
            int mingroup = -1;

            for (int gi = 0; gi < groups.size(); gi++) {
                Group G = (Group) groups.elementAt(gi);
                double dist = G.distance(C);
                if (dist < mindist) {
                    mindist = dist;
                    mingroup = gi;
                }
            }

            // Joining moves the group's centre, so the outcome depends on marker order: a later
            // concept is measured against the shifted centre.
            if (mindist < threshold && mingroup >= 0) {
                Group G = (Group) groups.elementAt(mingroup);
                G.place(C);
                C.placed = true;
                X.theme = G.index;
            }

            if (!C.placed) {
                // The new group's index equals its position in groups, which lets X.theme index
                // groups directly below.
                Group G = new Group(groups.size(), C.xpos, C.ypos, C.connectiv, C.name);
                groups.addElement(G);

                X.theme = G.index;

            }
        }


        // Radii are measured only after all joins, because centres kept moving during the previous
        // pass; rad starts at 0.2, so that is the smallest radius.
        for (int ci = 0; ci < concepts.size(); ci++) {
            Concept C = (Concept) concepts.elementAt(ci);
            Marker X = (Marker) markers.elementAt(ci);
            Group G = (Group) groups.elementAt(X.theme);

            double dist = G.distance(C);
            if (dist > G.rad) {
                G.rad = dist;
            }
        }


        // Hues are spread evenly from 0 up to below 0.833; for example, with 4 groups they are 0,
        // 0.208, 0.417 and 0.625.
        for (int g = 0; g < groups.size(); g++) {
            ((Group) groups.elementAt(g)).hue = 0.833f * g / groups.size();
        }

    }

    /**
     * Recentres on the frequency-weighted mean position, then clamps each point to 1.75 times the
     * root-mean-square distance from the centre. Example: an RMS of 2 gives a radius of 3.5, so a
     * point at (6,8), at distance 10, moves to (2.1,2.8), keeping its direction.
     */
    public void normaliseOutliers() {
        double midx = 0.0;
        double midy = 0.0;
        double sumfreq = 0.0;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            double a = X.frequency;

            midx += a * X.xpos;
            midy += a * X.ypos;

            sumfreq += a;
        }
        midx /= sumfreq;
        midy /= sumfreq;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            X.xpos = X.xpos - midx;
            X.ypos = X.ypos - midy;
        }

        // Pull outliers back onto a radius based on the spread

        double squares = 0.0;
        double xx, yy;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            squares += X.xpos * X.xpos + X.ypos * X.ypos;
        }
        double rad = 1.75 * Math.sqrt(squares / markers.size());

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);

            xx = X.xpos;
            yy = X.ypos;

            double distance = Math.sqrt(xx * xx + yy * yy);
            if (distance > rad) {

                X.xpos = X.xpos / distance * rad;
                X.ypos = X.ypos / distance * rad;
            }

        }

        // Rotation runs after clamping, so it works on the recentred, clamped points.
        normaliseAndRotatePoints();
    }

    /**
     * Scales so the farthest point lands at 1/1.05, about 0.95 of the unit radius, around a (0,0)
     * origin.
     */
    public void calculateScreenPosition() {

        double max = 0.0;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);

            double xx = X.xpos;
            double yy = X.ypos;

            max = Math.max(Math.sqrt(xx * xx + yy * yy) * 1.05, max);
        }

        max = 1.0 / max;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            X.calculateScreenPosition(0.0, 0.0, max);
        }

    }

    /**
     * First pass: each marker's own link strengths in list order, with the self-link zeroed. All
     * of these must exist before the second pass, which reads both markers' vectors.
     */
    public void calculateLinkStrengths() {

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker mi_marker = (Marker) markers.elementAt(mi);

            double[] aDirectLinkStrengthVector = new double[markers.size()];
            for (int mj = 0; mj < markers.size(); mj++) {
                aDirectLinkStrengthVector[mj] = mi_marker.getLinkStrength(mj);

                if (mi == mj) {
                    aDirectLinkStrengthVector[mj] = 0.0;
                }
            }

            mi_marker.setDirectLinkStrengthVector(aDirectLinkStrengthVector);


        }

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker mi_marker = (Marker) markers.elementAt(mi);

            double[] aConceptSimilarityVector = new double[markers.size()];
            for (int mj = 0; mj < markers.size(); mj++) {
                Marker mj_marker = (Marker) markers.elementAt(mj);
                aConceptSimilarityVector[mj] = calculateConceptSimilarity(mi_marker,
                        mj_marker);
            }
            mi_marker.setConceptSimilarityVector(aConceptSimilarityVector);

        }

    }

    /**
     * A raw dot product with no normalisation, so larger link strengths give larger similarities.
     * The loop length comes from a's vector, and b's vector must be at least that long.
     */
    public double calculateConceptSimilarity(Marker a, Marker b) {
        double[] a_directLinkStrengthVector = a.getDirectLinkStrengthVector();
        double[] b_directLinkStrengthVector = b.getDirectLinkStrengthVector();

        double dotproductAB = 0.0;

        for (int i = 0; i < a_directLinkStrengthVector.length; i++) {
            dotproductAB += a_directLinkStrengthVector[i] * b_directLinkStrengthVector[i];
        }

        return dotproductAB;

    }


    /**
     * Scales to unit length in place and returns the same array; an all-zero vector comes back
     * unchanged.
     */
    public double[] normalise(double[] adirectlinkstrengthvector) {
        double squares = 0.0;
        for (int i = 0; i < adirectlinkstrengthvector.length; i++) {
            double d = adirectlinkstrengthvector[i];
            squares += d * d;
        }
        double magnitude = Math.sqrt(squares);

        if (magnitude == 0.0) {
            return adirectlinkstrengthvector;
        }

        for (int i = 0; i < adirectlinkstrengthvector.length; i++) {
            adirectlinkstrengthvector[i] = adirectlinkstrengthvector[i] / magnitude;
        }
        return adirectlinkstrengthvector;
    }

    public void normaliseAndRotatePoints() {

        double phi;

        double xx = 0.0, yy = 0.0, xy = 0.0;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            xx += X.frequency * X.xpos * X.xpos;
            yy += X.frequency * X.ypos * X.ypos;
            xy += X.frequency * X.xpos * X.ypos;
        }

        // Half the atan2 of the frequency-weighted second moments gives the angle of the principal
        // axis.
        phi = 0.5 * Math.atan2(2.0 * xy, xx - yy);

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            // Rotate onto the principal axes so the map orientation stays consistent
            double x = X.xpos * Math.cos(phi) + X.ypos * Math.sin(phi);
            double y = -X.xpos * Math.sin(phi) + X.ypos * Math.cos(phi);
            X.xpos = x;
            X.ypos = y;
        }

        // Both factors combine the pre-rotation moments with phi; when factor1 is larger, x and y
        // are swapped.
        double factor1 = 0.5 * (xx + yy) - 0.5 * (xx - yy) * Math.cos(2.0 * phi) + xy * Math.sin(2.0 * phi);
        double factor2 = 0.5 * (xx + yy) + 0.5 * (xx - yy) * Math.cos(2.0 * phi) - xy * Math.sin(2.0 * phi);

        if (factor1 > factor2) {
            for (int mi = 0; mi < markers.size(); mi++) {
                Marker X = (Marker) markers.elementAt(mi);
                double temp = X.ypos;
                X.ypos = X.xpos;
                X.xpos = temp;
            }
        }

        // Weighting by frequency squared lets heavy markers decide each axis's sign: an axis is
        // flipped when its weighted sum is negative, so the heavy side ends up positive.
        double xfreq = 0.0, yfreq = 0.0;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            xfreq += (double) X.frequency * X.frequency * X.xpos;
            yfreq += (double) X.frequency * X.frequency * X.ypos;
        }

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            if (xfreq < 0.0) {
                X.xpos = -1.0 * X.xpos;
            }

            if (yfreq < 0.0) {
                X.ypos = -1.0 * X.ypos;
            }
        }
    }

    /**
     * Divides by the frequency-weighted RMS radius, so afterwards the weighted mean of squared
     * distances is 1. For example, xx+yy = 8 with weights 2 gives a normaliser of 2.
     */
    public void normaliseWithRespectToG() {
        // compute geometric radius of gyration

        double xx = 0.0, yy = 0.0;
        double weights = 0.0;

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            xx += X.frequency * X.xpos * X.xpos;
            yy += X.frequency * X.ypos * X.ypos;
            weights += X.frequency;
        }

        double normaliser = Math.sqrt((xx + yy) / weights);

        for (int mi = 0; mi < markers.size(); mi++) {
            Marker X = (Marker) markers.elementAt(mi);
            X.xpos = X.xpos / normaliser;
            X.ypos = X.ypos / normaliser;
        }

    }
}
