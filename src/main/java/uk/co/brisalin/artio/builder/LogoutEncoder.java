/*
 * Records a Logout's Text as a String copied from the given chars.
 */
package uk.co.brisalin.artio.builder;

public class LogoutEncoder extends FieldsEncoder
{
    public LogoutEncoder()
    {
        super("Logout");
    }

    public void text(final char[] value, final int offset, final int length)
    {
        put("Text", value, offset, length);
    }
}
