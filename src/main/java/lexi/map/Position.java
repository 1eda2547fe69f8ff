/*
 * Stores a point with both coordinates wrapped into -1..1 in steps of 2; z is ignored.
 */
package lexi.map;

public class Position {

    double X, Y;

    public Position(double x, double y, double z) {
        while (x < -1.0) {
            x += 2.0;
        }
        while (x > 1.0) {
            x -= 2.0;
        }
        while (y < -1.0) {
            y += 2.0;
        }
        while (y > 1.0) {
            y -= 2.0;
        }
        X = x;
        Y = y;
    }
}
