package uk.co.brisalin.artio.other;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIX values of UserRequestType: tag 924.
 * NULL_VAL stands for the value a decoder holds while the field is absent (Integer.MIN_VALUE), UNKNOWN for any
 * value not listed.
 */
@Generated("uk.co.brisalin.artio")
public enum UserRequestType
{
    LOG_ON_USER(1),
    LOG_OFF_USER(2),
    CHANGE_PASSWORD_FOR_USER(3),
    REQUEST_INDIVIDUAL_USER_STATUS(4),
    NULL_VAL(Integer.MIN_VALUE),
    UNKNOWN(Integer.MAX_VALUE);

    private static final UserRequestType[] VALUES = values();

    private final int representation;

    UserRequestType(final int representation)
    {
        this.representation = representation;
    }

    public static UserRequestType decode(final int representation)
    {
        for (final UserRequestType value : VALUES)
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
    public static boolean isValid(final int representation)
    {
        final UserRequestType value = decode(representation);
        return value != NULL_VAL && value != UNKNOWN;
    }
}
