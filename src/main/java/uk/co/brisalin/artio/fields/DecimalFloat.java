/*
 * Holds a decimal number as a long unscaled value and an int scale, with a special scale marking
 * NaN. Both set methods overwrite both fields and return this for chaining, and appendTo prints
 * the plain decimal form without an exponent.
 */
package uk.co.brisalin.artio.fields;

/**
 * A decimal number held as an unscaled value and a scale: value 12345 with scale 2 is 123.45.
 */
public final class DecimalFloat
{
    /**
     * NaN is flagged only by this scale, whatever value holds.
     */
    private static final int NAN_SCALE = Integer.MIN_VALUE;

    private long value;
    private int scale;

    public static DecimalFloat newNaNValue()
    {
        return new DecimalFloat().set(0, NAN_SCALE);
    }

    private boolean isNaNValue()
    {
        return scale == NAN_SCALE;
    }

    public DecimalFloat set(final long value, final int scale)
    {
        this.value = value;
        this.scale = scale;
        return this;
    }

    public DecimalFloat set(final DecimalFloat other)
    {
        return set(other.value, other.scale);
    }

    /**
     * Sets the number to zero.
     */
    public void reset()
    {
        set(0, 0);
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (isNaNValue())
        {
            return builder.append("NaN");
        }

        final String digits = Long.toString(Math.abs(value));
        if (value < 0)
        {
            builder.append('-');
        }
        if (scale <= 0)
        {
            // A scale of zero or below appends trailing zeros, so value 12 with scale -2 prints
            // 1200.
            return builder.append(digits).append("0".repeat(-scale));
        }

        // The digits are left-padded so at least one digit precedes the point: value 5 with scale
        // 3 pads to 0005, so point is 1 and it prints 0.005.
        final String padded = "0".repeat(Math.max(0, scale + 1 - digits.length())) + digits;
        final int point = padded.length() - scale;
        return builder.append(padded, 0, point).append('.').append(padded, point, padded.length());
    }

    @Override
    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }
}
