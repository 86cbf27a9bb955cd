package uk.co.brisalin.artio.fixt.builder;

/**
 * The default dictionary's Logout encoder with the FIXT fields SessionStatus and EncodedText.
 */
public class LogoutEncoder extends uk.co.brisalin.artio.builder.LogoutEncoder
{
    public void sessionStatus(final int value)
    {
        put("SessionStatus", value);
    }

    public void encodedTextLen(final int value)
    {
        put("EncodedTextLen", value);
    }

    public void encodedTextAsCopy(final byte[] value, final int offset, final int length)
    {
        put("EncodedText", value, offset, length);
    }
}
