package app.common;

/**
 * Fixed-point helpers with 12 fractional bits, so 4096 stands for 1.0 and 6144 for 1.5.
 */
public abstract class FixedMath {
    // the numerical representation of 1
    private static int ONE = 1 << 12; // 4096

    private static int SHIFT = 31 - Integer.numberOfLeadingZeros(ONE);

    private static int MASK = ((1 << SHIFT) - 1);

    // pi and e
    private static int PI = 12868;
    private static int[] E_POWERS = new int[] { ONE, 11134, 30266, 82270, 223636 };

    // Returns the maximum of two numbers
    public final static int max(int x, int y) {
        return (x < y) ? y : x;
    }

    /**
     * Example: 6144 (1.5) times 10240 (2.5) gives 8192 + 1024 + 2048 + 4096 = 15360 (3.75).
     */
    public final static int multiply(int x, int y) {
        boolean negative = false;
        int shift = SHIFT;
        int mask = MASK;

        // Check if 'x' or 'y' is an integer
        if ((x & mask) == 0) {
            // A whole-number operand scales the other exactly: 8192 (2.0) times 6144 gives 2 *
            // 6144 = 12288.
            return (x >> shift) * y;
        }

        if ((y & mask) == 0) {
            return x * (y >> shift);
        }

        // Check if signs differ
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            negative = true;
        }

        // Use absolute values
        if (x < 0) {
            x = -x;
        }

        if (y < 0) {
            y = -y;
        }

        // Drop bits to avoid overflow
        int maximum = max(x, y);
        int numBits = 31 - shift;
        int maxValue = 1 << numBits;
        // Each halving drops one fractional bit; the final shift left restores the scale.
        while (maximum >= maxValue) {
            x >>= 1;
            y >>= 1;
            shift--;
            mask >>= 1;
            maximum = max(x, y);
        }

        // Multiply integer and fractional parts separately
        int product = ((((x >> shift) * (y >> shift)) << shift) + (((x & mask) * (y & mask)) >> shift)
                + (((x & ~mask) * (y & mask)) >> shift) + (((x & mask) * (y & ~mask)) >> shift));

        product <<= (SHIFT - shift);

        // Both operands are non-negative here, so a negative result is treated as overflow.
        if (product < 0) {
            throw new ArithmeticException("Overflow");
        }

        if (negative) {
            product = -product;
        }

        return product;
    }

    /**
     * Example: 4096 (1.0) divided by 2048 (0.5) gives (4096 << 12) / 2048 = 8192 (2.0).
     */
    public final static int divide(int x, int y) {
        boolean negative = false;
        int shift = SHIFT;

        // Dividing by one
        if (y == ONE) {
            return x;
        }

        // Integer division shortcut
        if ((y & MASK) == 0) {
            // A zero divisor also lands here, so dividing by zero throws ArithmeticException.
            return x / (y >> shift);
        }

        // Check if signs differ
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            negative = true;
        }

        // Use absolute values
        if (x < 0) {
            x = -x;
        }

        if (y < 0) {
            y = -y;
        }

        // Drop bits to avoid overflow
        int numBits = 31 - shift;
        int maxValue = 1 << numBits;
        // Keeps x below 1 << 19 so that shifting it left by 12 stays within int range. Only x is
        // halved, so a small divisor keeps its bits; the final shift left restores the scale.
        while (x >= maxValue) {
            x >>= 1;
            shift--;
        }

        int dividend = x;

        dividend <<= SHIFT;

        int quotient = dividend / y;

        quotient <<= (SHIFT - shift);

        if (negative) {
            quotient = -quotient;
        }

        return quotient;
    }
}
