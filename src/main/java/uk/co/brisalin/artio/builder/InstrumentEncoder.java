/*
 * Holds the Instrument component's Symbol as a String copied from the given chars.
 */
package uk.co.brisalin.artio.builder;

public class InstrumentEncoder extends FieldsEncoder
{
    public InstrumentEncoder()
    {
        super("Instrument");
    }

    public void symbol(final char[] value, final int offset, final int length)
    {
        put("Symbol", value, offset, length);
    }
}
