package uk.co.brisalin.artio.other;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIX values of OrdStatus: tag 39.
 * NULL_VAL stands for the value a decoder holds while the field is absent (0x1), UNKNOWN for any
 * value not listed.
 */
@Generated("uk.co.brisalin.artio")
public enum OrdStatus
{
    NEW('0'),
    PARTIALLY_FILLED('1'),
    FILLED('2'),
    DONE_FOR_DAY('3'),
    CANCELED('4'),
    REPLACED('5'),
    PENDING_CANCEL('6'),
    STOPPED('7'),
    REJECTED('8'),
    SUSPENDED('9'),
    PENDING_NEW('A'),
    CALCULATED('B'),
    EXPIRED('C'),
    ACCEPTED_FOR_BIDDING('D'),
    PENDING_REPLACE('E'),
    NULL_VAL('\u0001'),
    UNKNOWN('\u0000');

    private static final OrdStatus[] VALUES = values();

    private final char representation;

    OrdStatus(final char representation)
    {
        this.representation = representation;
    }

    public static OrdStatus decode(final char representation)
    {
        for (final OrdStatus value : VALUES)
        {
            if (value.representation == representation && value != UNKNOWN)
            {
                return value;
            }
        }

        return UNKNOWN;
    }

    /**
     * @return true for a value the field defines, false for NULL_VAL's and any other.
     */
    public static boolean isValid(final char representation)
    {
        final OrdStatus value = decode(representation);
        return value != NULL_VAL && value != UNKNOWN;
    }
}
