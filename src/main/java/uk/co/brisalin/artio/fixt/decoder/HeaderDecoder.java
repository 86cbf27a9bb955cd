package uk.co.brisalin.artio.fixt.decoder;

import uk.co.brisalin.artio.builder.StandardFieldsDecoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public class HeaderDecoder extends StandardFieldsDecoder
{
    private static final int[] FIXT_HEADER_TAGS = {
        8, 9, 35, 1128, 1156, 1129, 49, 56, 115, 128, 90, 91, 34, 50, 142, 57, 143, 116, 144, 129, 145, 43, 97, 52,
        122, 212, 213, 347, 369};

    /**
     * The message decoder, not the header, hands the rest of its input to the trailer.
     */
    public HeaderDecoder(final TrailerDecoder trailer)
    {
        super(FIXT_HEADER_TAGS, REQUIRED_HEADER_TAGS);
    }
}
