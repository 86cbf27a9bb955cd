package uk.co.brisalin.artio.other;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIX values of Side: tag 54.
 * NULL_VAL stands for the value a decoder holds while the field is absent (0x1), UNKNOWN for any
 * value not listed.
 */
@Generated("uk.co.brisalin.artio")
public enum Side
{
    BUY('1'),
    SELL('2'),
    BUY_MINUS('3'),
    SELL_PLUS('4'),
    SELL_SHORT('5'),
    SELL_SHORT_EXEMPT('6'),
    UNDISCLOSED('7'),
    CROSS('8'),
    CROSS_SHORT('9'),
    CROSS_SHORT_EXEMPT('A'),
    AS_DEFINED('B'),
    OPPOSITE('C'),
    SUBSCRIBE('D'),
    REDEEM('E'),
    LEND('F'),
    BORROW('G'),
    NULL_VAL('\u0001'),
    UNKNOWN('\u0000');

    private static final Side[] VALUES = values();

    private final char representation;

    Side(final char representation)
    {
        this.representation = representation;
    }

    public static Side decode(final char representation)
    {
        for (final Side value : VALUES)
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
        final Side value = decode(representation);
        return value != NULL_VAL && value != UNKNOWN;
    }
}
