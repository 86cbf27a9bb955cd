/*
 * Checks the decoders when unknown tags and unknown enum values are set to be rejected. A complete
 * order still validates, while an undefined tag or an unlisted enum value fails validate with its
 * tag and a reason.
 */
package uk.co.brisalin.artio.decoder;

import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.assertValid;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.FixMessages.message;
import static uk.co.brisalin.artio.decoder.DecoderTest.ORDER_BODY;
import static uk.co.brisalin.artio.decoder_flyweight.FlyweightDecoderTest.USER_REQUEST_BODY;

import org.junit.jupiter.api.Test;

/**
 * Runs with fix.codecs.reject_unknown_field and fix.codecs.reject_unknown_enum_value set (see the pom).
 */
class DefaultRejectingTest
{
    @Test
    void aCompleteMessageStaysValid()
    {
        assertValid(decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY)));
    }

    @Test
    void aTagTheMessageDoesNotDefineIsRejected()
    {
        // Text in an order gives reason 2, while tag 5000 in a Heartbeat gives reason 0, so the
        // two kinds of unexpected tag are told apart.
        assertRejected(decode(new NewOrderSingleDecoder(), message("D", "58=note|" + ORDER_BODY)), 58, 2);
        assertRejected(decode(new HeartbeatDecoder(), message("0", "5000=x|")), 5000, 0);
    }

    @Test
    void anEnumValueTheDictionaryDoesNotListIsRejected()
    {
        // Both decoder families are checked, the flyweight one included, for both char-coded and
        // int-coded enums. All three cases expect reason 5.
        assertRejected(decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY.replace("54=1", "54=Z"))), 54, 5);
        assertRejected(decode(new uk.co.brisalin.artio.decoder_flyweight.NewOrderSingleDecoder(),
            message("D", ORDER_BODY.replace("40=2", "40=Z"))), 40, 5);
        assertRejected(decode(new uk.co.brisalin.artio.decoder_flyweight.UserRequestDecoder(),
            message("BE", USER_REQUEST_BODY.replace("924=3", "924=9"))), 924, 5);
    }
}
