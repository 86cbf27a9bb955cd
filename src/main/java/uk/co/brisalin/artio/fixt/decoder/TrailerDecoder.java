package uk.co.brisalin.artio.fixt.decoder;

import uk.co.brisalin.artio.builder.StandardFieldsDecoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public class TrailerDecoder extends StandardFieldsDecoder
{
    /**
     * SignatureLength, Signature and CheckSum, of which CheckSum is required.
     */
    public TrailerDecoder()
    {
        super(new int[]{93, 89, 10}, TRAILER_TAGS);
    }
}
