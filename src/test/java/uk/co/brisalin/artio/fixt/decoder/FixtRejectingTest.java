/*
 * Checks that a Logout whose session status 42 is unlisted still decodes and reads back as
 * UNKNOWN, yet is rejected.
 */
package uk.co.brisalin.artio.fixt.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.FixMessages;
import uk.co.brisalin.artio.fixt.SessionStatus;

/**
 * Runs with fix.codecs.reject_unknown_field and fix.codecs.reject_unknown_enum_value set.
 */
class FixtRejectingTest
{
    @Test
    void unknownSessionStatusIsRejected()
    {
        final LogoutDecoder decoder = FixMessages.decode(new LogoutDecoder(), FixtDecodersTest.fixt("5", "1409=42|"));

        assertEquals(SessionStatus.UNKNOWN, decoder.sessionStatusAsEnum());
        // Reason 5 marks a value out of range for tag 1409.
        FixMessages.assertRejected(decoder, 1409, 5);
    }
}
