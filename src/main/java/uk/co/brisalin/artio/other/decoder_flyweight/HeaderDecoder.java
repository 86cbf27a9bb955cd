package uk.co.brisalin.artio.other.decoder_flyweight;

import uk.co.brisalin.artio.builder.StandardFieldsDecoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public class HeaderDecoder extends StandardFieldsDecoder
{
    /**
     * The message decoder, not the header, hands the rest of its input to the trailer.
     */
    public HeaderDecoder(final TrailerDecoder trailer)
    {
        super(OTHER_HEADER_TAGS, REQUIRED_HEADER_TAGS);
    }
}
