package uk.co.brisalin.artio.util;

import org.agrona.DirectBuffer;

import uk.co.brisalin.artio.fields.DecimalFloat;

/**
 * A buffer of FIX tag=value bytes, read as single-byte ASCII characters.
 */
public interface AsciiBuffer extends DirectBuffer
{
    int UNKNOWN_INDEX = -1;

    /**
     * @return the index of the first byte equal to terminator in [startInclusive, endExclusive), or
     * UNKNOWN_INDEX when there is none.
     */
    int scan(int startInclusive, int endExclusive, byte terminator);

    default int scan(final int startInclusive, final int endExclusive, final char terminator)
    {
        return scan(startInclusive, endExclusive, (byte)terminator);
    }

    /**
     * Parses the ASCII digits in [startInclusive, endExclusive), with an optional leading '-'; an
     * empty range is 0.
     *
     * @throws NumberFormatException when a byte of the range is not a digit.
     */
    int getInt(int startInclusive, int endExclusive);

    /**
     * @return the one ASCII byte at index as a char.
     */
    char getChar(int index);

    /**
     * @return true for 'Y', false for 'N' or anything else.
     */
    boolean getBoolean(int index);

    /**
     * Copies length ASCII bytes from offset into destination, growing it when it is too small.
     *
     * @return destination, or the larger array that replaced it.
     */
    char[] getChars(char[] destination, int offset, int length);

    /**
     * Copies length bytes from offset into destination, growing it when it is too small.
     *
     * @return destination, or the larger array that replaced it.
     */
    byte[] getBytes(byte[] destination, int offset, int length);

    /**
     * Parses a decimal such as "-12.50" at offset into number.
     *
     * @return number, holding the parsed value and scale.
     * @throws NumberFormatException when the value is not a decimal.
     */
    DecimalFloat getFloat(DecimalFloat number, int offset, int length);
}
