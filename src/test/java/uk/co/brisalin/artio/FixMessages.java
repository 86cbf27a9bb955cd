package uk.co.brisalin.artio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.util.MutableAsciiBuffer;

/**
 * Builds FIX messages for the tests from text in which '|' stands for the SOH delimiter, and checks
 * what decoders make of them.
 */
public final class FixMessages
{
    public static final String HEADER = "8=FIX.4.4|9=100|35=%s|49=BUYER|56=BROKER|34=2|52=20240102-09:30:00|";
    public static final String TRAILER = "10=123|";

    private FixMessages()
    {
    }

    /**
     * @return the standard header with the given MsgType, then body, then the trailer.
     */
    public static String message(final String msgType, final String body)
    {
        return String.format(HEADER, msgType) + body + TRAILER;
    }

    public static <D extends Decoder> D decode(final D decoder, final String message)
    {
        final byte[] bytes = message.replace('|', '\u0001').getBytes(StandardCharsets.US_ASCII);
        decoder.decode(new MutableAsciiBuffer(bytes), 0, bytes.length);
        return decoder;
    }

    public static void assertValid(final Decoder decoder)
    {
        assertTrue(decoder.validate(), () -> "tag " + decoder.invalidTagId() + " reason " + decoder.rejectReason());
    }

    public static void assertRejected(final Decoder decoder, final int tag, final int reason)
    {
        assertFalse(decoder.validate());
        assertEquals(tag, decoder.invalidTagId());
        assertEquals(reason, decoder.rejectReason());
    }

    /**
     * Asserts that the printed message holds the header's SenderCompID and each given field.
     */
    public static void assertPrinted(final Decoder decoder, final String... fields)
    {
        final String printed = decoder.toString();
        assertTrue(printed.contains("\"SenderCompID\": \"BUYER\""), printed);
        for (final String field : fields)
        {
            assertTrue(printed.contains(field), () -> field + " not in " + printed);
        }
    }
}
