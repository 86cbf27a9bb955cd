package uk.co.brisalin.artio.decoder_flyweight;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface MessageDecoder extends Decoder
{
    @Override
    HeaderDecoder header();
    TrailerDecoder trailer();
}
