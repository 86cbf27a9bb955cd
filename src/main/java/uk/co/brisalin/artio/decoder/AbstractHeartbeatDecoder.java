package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface AbstractHeartbeatDecoder
{
    char[] testReqID();

    boolean hasTestReqID();

    int testReqIDLength();

    String testReqIDAsString();
}
