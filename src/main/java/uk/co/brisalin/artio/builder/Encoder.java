package uk.co.brisalin.artio.builder;

/**
 * An encoder of one FIX message type, which a decoder can copy its message into.
 */
public interface Encoder
{
    /**
     * Clears every value that was set.
     */
    void reset();
}
