/*
 * Records SequenceReset fields by name through FieldsEncoder's put.
 */
package uk.co.brisalin.artio.other.builder;

import uk.co.brisalin.artio.builder.FieldsEncoder;

public class SequenceResetEncoder extends FieldsEncoder
{
    public SequenceResetEncoder()
    {
        super("SequenceReset");
    }

    public void gapFillFlag(final boolean value)
    {
        // The boolean is stored as a character: true becomes 'Y' and false becomes 'N'.
        put("GapFillFlag", value ? 'Y' : 'N');
    }

    public void newSeqNo(final int value)
    {
        put("NewSeqNo", value);
    }
}
