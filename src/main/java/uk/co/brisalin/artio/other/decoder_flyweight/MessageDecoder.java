package uk.co.brisalin.artio.other.decoder_flyweight;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface MessageDecoder
    extends Decoder
{
    HeaderDecoder header();

    TrailerDecoder trailer();
}
