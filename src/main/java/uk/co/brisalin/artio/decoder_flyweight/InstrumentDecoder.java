package uk.co.brisalin.artio.decoder_flyweight;

import org.agrona.AsciiSequenceView;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface InstrumentDecoder
{
    char[] symbol();

    int symbolLength();

    void symbol(final AsciiSequenceView view);
}
