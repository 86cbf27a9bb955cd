package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * A decoder of one FIX message type.
 */
public interface Decoder
{
    /**
     * Decodes the message that starts at offset.
     *
     * @return the number of bytes read.
     */
    int decode(AsciiBuffer buffer, int offset, int length);

    void reset();

    /**
     * @return true when the decoded message is valid; otherwise invalidTagId() and rejectReason()
     * tell why.
     */
    boolean validate();

    int invalidTagId();

    int rejectReason();

    StringBuilder appendTo(StringBuilder builder);

    StringBuilder appendTo(StringBuilder builder, int level);

    /**
     * Copies the decoded message into encoder, which must be this message type's encoder.
     */
    Encoder toEncoder(Encoder encoder);

    StandardFieldsDecoder header();
}
