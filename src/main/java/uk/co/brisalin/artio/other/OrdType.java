package uk.co.brisalin.artio.other;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIX values of OrdType: tag 40.
 * NULL_VAL stands for the value a decoder holds while the field is absent (0x1), UNKNOWN for any
 * value not listed.
 */
@Generated("uk.co.brisalin.artio")
public enum OrdType
{
    MARKET('1'),
    LIMIT('2'),
    STOP('3'),
    STOP_LIMIT('4'),
    WITH_OR_WITHOUT('6'),
    LIMIT_OR_BETTER('7'),
    LIMIT_WITH_OR_WITHOUT('8'),
    ON_BASIS('9'),
    PREVIOUSLY_QUOTED('D'),
    PREVIOUSLY_INDICATED('E'),
    FOREX_SWAP('G'),
    FUNARI('I'),
    MARKET_IF_TOUCHED('J'),
    MARKET_WITH_LEFT_OVER_AS_LIMIT('K'),
    PREVIOUS_FUND_VALUATION_POINT('L'),
    NEXT_FUND_VALUATION_POINT('M'),
    PEGGED('P'),
    NULL_VAL('\u0001'),
    UNKNOWN('\u0000');

    private static final OrdType[] VALUES = values();

    private final char representation;

    OrdType(final char representation)
    {
        this.representation = representation;
    }

    public static OrdType decode(final char representation)
    {
        for (final OrdType value : VALUES)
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
        final OrdType value = decode(representation);
        return value != NULL_VAL && value != UNKNOWN;
    }
}
