package uk.co.brisalin.artio.fixt.decoder;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
@SuppressWarnings("unused")
public interface MessageDecoder extends Decoder
{
    HeaderDecoder header();

    TrailerDecoder trailer();
}
