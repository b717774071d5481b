package unnamed;

/**
 * 16.16 fixed-point arithmetic: an int holds a value times 65536.
 */
public final class MathUtil {
    /** 1.0 in 16.16 fixed point. */
    public static final int ONE = 65536;

    /** The product of two fixed-point values. */
    public static final int mul(final int a_x, final int a_y) {
        return (int) (((long) a_x * a_y) >> 16);
    }

    /** The quotient of two fixed-point values. */
    public static final int div(final int a_x, final int a_y) {
        return (int) (((long) a_x << 16) / a_y);
    }

    /** The integer part of a fixed-point value (rounded down). */
    public static final int toInt(final int a_x) {
        return a_x >> 16;
    }

    /**
     * The point at a_t (0..ONE) of the quadratic Bezier curve from a_p0 through the control
     * point a_p1 to a_p2: (1-t)^2 p0 + 2t(1-t) p1 + t^2 p2.
     */
    public static final int interpolate(final int a_p0, final int a_p1, final int a_p2, final int a_t) {
        final long t = a_t;
        final long u = ONE - a_t;
        return (int) ((a_p0 * u * u + 2L * a_p1 * u * t + a_p2 * t * t) >> 32);
    }

    /** The length of the fixed-point vector (a_x, a_y). */
    public static final int length(final int a_x, final int a_y) {
        long rest = (long) a_x * a_x + (long) a_y * a_y;
        long root = 0;
        long bit = 1L << 62;

        while (bit > rest) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (rest >= root + bit) {
                rest -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }
}
