package com.ixnovia.games.zavody;

/**
 * Integer trigonometry for whole-degree headings: 0 is down the screen (+y), 90 right (+x), 180
 * up and 270 left. Results are scaled by 1000.
 */
public final class FixedMath {

    /**
     * x step per 1000 of speed; 90 gives 1000 and 270 gives -1000.
     */
    public static final int cos(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1000 + 0.5);
    }

    /**
     * y step per 1000 of speed; 0 gives 1000 and 180 gives -1000.
     */
    public static final int sin(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 1000 + 0.5);
    }

    /**
     * Angle 0..90 whose sine times 1000 is nearest to the magnitude of ratio.
     */
    public static final int asin(int ratio) {
        // cos above is the x step, that is 1000 times the usual sine of the angle.
        int target = Math.abs(ratio);
        int best = 0;
        for (int degrees = 1; degrees <= 90; degrees++) {
            if (Math.abs(cos(degrees) - target) <= Math.abs(cos(best) - target)) {
                best = degrees;
            }
        }
        return best;
    }

    /**
     * Integer square root.
     */
    public static final int sqrt(int n) {
        return (int) Math.sqrt(n);
    }
}
