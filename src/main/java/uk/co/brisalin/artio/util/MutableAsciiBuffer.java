/*
 * Reads FIX tag=value fields from a byte array as ASCII. It finds delimiters by a linear scan, and
 * parses signed integers and decimals digit by digit through one shared check. That check throws
 * NumberFormatException on any byte outside '0' to '9'. The array-copy methods reuse the caller's
 * array when it is big enough and allocate a new one only when it is too short.
 */
package uk.co.brisalin.artio.util;

import org.agrona.concurrent.UnsafeBuffer;

import uk.co.brisalin.artio.fields.DecimalFloat;

/**
 * An {@link AsciiBuffer} over a byte array, such as the bytes of a FIX message to decode.
 */
public class MutableAsciiBuffer extends UnsafeBuffer implements AsciiBuffer
{
    public MutableAsciiBuffer(final byte[] buffer)
    {
        super(buffer);
    }

    @Override
    public int scan(final int startInclusive, final int endExclusive, final byte terminator)
    {
        // Checks each index in turn and stops at the first match; for example, scanning "35=D" for
        // '=' over [0, 4) returns 2.
        for (int index = startInclusive; index < endExclusive; index++)
        {
            if (getByte(index) == terminator)
            {
                return index;
            }
        }

        return UNKNOWN_INDEX;
    }

    @Override
    public int getInt(final int startInclusive, final int endExclusive)
    {
        // The range test keeps an empty range from reading a byte outside it, so [5, 5) returns 0.
        // For "-42" over [0, 3) the loop starts at 1 and builds 4 then 42, giving -42.
        final boolean negative = startInclusive < endExclusive && getByte(startInclusive) == '-';
        int value = 0;
        for (int index = negative ? startInclusive + 1 : startInclusive; index < endExclusive; index++)
        {
            value = value * 10 + digit(index);
        }

        return negative ? -value : value;
    }

    @Override
    public char getChar(final int index)
    {
        return (char)getByte(index);
    }

    @Override
    public boolean getBoolean(final int index)
    {
        return getByte(index) == 'Y';
    }

    @Override
    public char[] getChars(final char[] destination, final int offset, final int length)
    {
        // A destination longer than length keeps its old chars past length, so callers must read
        // only length chars of the result.
        final char[] chars = destination.length < length ? new char[length] : destination;
        for (int i = 0; i < length; i++)
        {
            chars[i] = getChar(offset + i);
        }

        return chars;
    }

    @Override
    public byte[] getBytes(final byte[] destination, final int offset, final int length)
    {
        final byte[] bytes = destination.length < length ? new byte[length] : destination;
        getBytes(offset, bytes, 0, length);

        return bytes;
    }

    @Override
    public DecimalFloat getFloat(final DecimalFloat number, final int offset, final int length)
    {
        final int end = offset + length;
        final boolean negative = length > 0 && getByte(offset) == '-';
        long value = 0;
        int scale = 0;
        boolean afterPoint = false;
        for (int index = negative ? offset + 1 : offset; index < end; index++)
        {
            // Only the first '.' is skipped; a second one reaches digit and throws. For "-12.50"
            // the digits build 1250 with scale 2, so number is set to -1250 at scale 2.
            if (getByte(index) == '.' && !afterPoint)
            {
                afterPoint = true;
                continue;
            }

            value = value * 10 + digit(index);
            if (afterPoint)
            {
                scale++;
            }
        }

        return number.set(negative ? -value : value, scale);
    }

    private int digit(final int index)
    {
        final byte value = getByte(index);
        if (value < '0' || value > '9')
        {
            throw new NumberFormatException("'" + (char)value + "' is not a digit at index " + index);
        }

        return value - '0';
    }
}
