package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface AbstractResendRequestDecoder
{
    int beginSeqNo();

    int endSeqNo();
}
