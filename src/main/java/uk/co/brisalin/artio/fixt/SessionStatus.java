package uk.co.brisalin.artio.fixt;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIX values of SessionStatus: tag 1409.
 * NULL_VAL stands for the value a decoder holds while the field is absent (Integer.MIN_VALUE),
 * UNKNOWN for any value not listed.
 */
@Generated("uk.co.brisalin.artio")
public enum SessionStatus
{
    SESSION_ACTIVE(0),
    SESSION_PASSWORD_CHANGED(1),
    SESSION_PASSWORD_DUE_TO_EXPIRE(2),
    NEW_SESSION_PASSWORD_DOES_NOT_COMPLY_WITH_POLICY(3),
    SESSION_LOGOUT_COMPLETE(4),
    INVALID_USERNAME_OR_PASSWORD(5),
    ACCOUNT_LOCKED(6),
    LOGONS_ARE_NOT_ALLOWED_AT_THIS_TIME(7),
    PASSWORD_EXPIRED(8),
    NULL_VAL(Integer.MIN_VALUE),
    UNKNOWN(Integer.MAX_VALUE);

    private static final SessionStatus[] VALUES = values();

    private final int representation;

    SessionStatus(final int representation)
    {
        this.representation = representation;
    }

    public static SessionStatus decode(final int representation)
    {
        for (final SessionStatus value : VALUES)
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
        final SessionStatus value = decode(representation);
        return value != NULL_VAL && value != UNKNOWN;
    }
}
