/*
 * Records a ResendRequest's sequence range as named int fields through FieldsEncoder's put, with
 * one setter for each end of the range.
 */
package uk.co.brisalin.artio.other.builder;

import uk.co.brisalin.artio.builder.FieldsEncoder;

public class ResendRequestEncoder extends FieldsEncoder
{
    public ResendRequestEncoder()
    {
        super("ResendRequest");
    }

    public void beginSeqNo(final int value)
    {
        put("BeginSeqNo", value);
    }

    public void endSeqNo(final int value)
    {
        put("EndSeqNo", value);
    }
}
