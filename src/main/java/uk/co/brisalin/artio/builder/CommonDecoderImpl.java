package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * State and number parsing shared by decoders: the buffer decoded last and the problem that
 * validation found, -1 while there is none.
 */
public abstract class CommonDecoderImpl
{
    protected AsciiBuffer buffer;
    protected int invalidTagId = -1;
    protected int rejectReason = -1;

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    /**
     * Parses the int value of tag in [startInclusive, endExclusive). With validation, a value that
     * is not a number records tag with reason 6 and gives 0; without it, the error is thrown.
     */
    public int getInt(
        final AsciiBuffer buffer,
        final int startInclusive,
        final int endExclusive,
        final int tag,
        final boolean validation)
    {
        try
        {
            return buffer.getInt(startInclusive, endExclusive);
        }
        catch (final NumberFormatException e)
        {
            if (!validation)
            {
                throw e;
            }

            invalidTagId = tag;
            rejectReason = 6;
            return 0;
        }
    }

    public int getIntFlyweight(
        final AsciiBuffer buffer, final int offset, final int length, final int tag, final boolean validation)
    {
        return getInt(buffer, offset, offset + length, tag, validation);
    }
}
