package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface AbstractLogoutDecoder
{
    char[] text();

    boolean hasText();

    int textLength();

    String textAsString();
}
