package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface MessageDecoder
    extends Decoder
{
    TrailerDecoder trailer();

    @Override
    HeaderDecoder header();
}
