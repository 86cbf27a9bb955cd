package uk.co.brisalin.artio.other.decoder;

import uk.co.brisalin.artio.builder.StandardFieldsDecoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public class TrailerDecoder extends StandardFieldsDecoder
{
    public TrailerDecoder()
    {
        super(TRAILER_TAGS, TRAILER_TAGS);
    }
}
