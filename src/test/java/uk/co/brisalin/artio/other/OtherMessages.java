package uk.co.brisalin.artio.other;

import static org.junit.jupiter.api.Assertions.assertEquals;

import uk.co.brisalin.artio.FixMessages;
import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.builder.Encoder;

/**
 * Messages of the other dictionary, whose header also carries tag 999, and the checks its decoders share.
 */
public final class OtherMessages
{
    private OtherMessages()
    {
    }

    public static String message(final String msgType, final String body)
    {
        return FixMessages.message(msgType, body).replace("52=", "999=X|52=");
    }

    /**
     * Asserts that the decoded message is valid, prints 999 and the given fields, and copies into
     * encoder as encoderText.
     */
    public static void assertValidPrintedAndCopied(
        final Decoder decoder, final Encoder encoder, final String encoderText, final String... printed)
    {
        FixMessages.assertValid(decoder);
        FixMessages.assertPrinted(decoder, "\"999\": \"X\"");
        FixMessages.assertPrinted(decoder, printed);
        assertEquals(encoderText, decoder.toEncoder(encoder).toString());
    }
}
