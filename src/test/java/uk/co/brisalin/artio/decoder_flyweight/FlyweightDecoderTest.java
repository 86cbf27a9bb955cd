/*
 * Runs the same kinds of checks against the flyweight decoders, and adds a UserRequest whose type
 * is an int-coded enum. It covers a negative decimal and reading text as char arrays with lengths
 * or through views. It also covers a malformed number that reads as 0 and then fails validation,
 * and reset between two messages.
 */
package uk.co.brisalin.artio.decoder_flyweight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static uk.co.brisalin.artio.FixMessages.assertPrinted;
import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.assertValid;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.FixMessages.message;

import org.agrona.AsciiSequenceView;
import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.OrdType;
import uk.co.brisalin.artio.Side;
import uk.co.brisalin.artio.UserRequestType;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.LogoutEncoder;
import uk.co.brisalin.artio.builder.NewOrderSingleEncoder;
import uk.co.brisalin.artio.builder.UserRequestEncoder;

public class FlyweightDecoderTest
{
    /**
     * Public so DefaultRejectingTest can swap the 924 value for one the dictionary does not list.
     */
    public static final String USER_REQUEST_BODY = "923=REQ-1|924=3|553=alice|554=old-secret|925=new-secret|";

    @Test
    void newOrderSingle()
    {
        // OrderQty is negative and fractional, to show that the sign and the scale survive
        // decoding.
        final NewOrderSingleDecoder decoder = decode(new NewOrderSingleDecoder(), message("D",
            "11=ORD-2|55=ACME|54=2|60=20240102-09:30:00|38=-0.5|40=1|44=0.05|"));

        assertValid(decoder);
        assertEquals("ORD-2", new String(decoder.clOrdID(), 0, decoder.clOrdIDLength()));
        assertEquals("ACME", decoder.symbolAsString());
        assertEquals(Side.SELL, decoder.sideAsEnum());
        assertEquals(OrdType.MARKET, decoder.ordTypeAsEnum());
        // -0.5 comes back as "-0.5", so the sign is kept and the zero before the point is printed.
        assertEquals("-0.5", decoder.orderQty().toString());
        assertEquals("0.05", decoder.price().toString());
        assertPrinted(decoder, "\"ClOrdID\": \"ORD-2\"", "\"OrderQty\": \"-0.5\"");
        assertEquals("NewOrderSingle{ClOrdID=ORD-2, Side=2, TransactTime=20240102-09:30:00, OrdType=1, Price=0.05, " +
            "Instrument{Symbol=ACME}, OrderQtyData{OrderQty=-0.5}}",
            decoder.toEncoder(new NewOrderSingleEncoder()).toString());
    }

    @Test
    void heartbeat()
    {
        final HeartbeatDecoder decoder = decode(new HeartbeatDecoder(), message("0", "112=PING-2|"));

        assertValid(decoder);
        final AsciiSequenceView view = new AsciiSequenceView();
        decoder.testReqID(view);
        assertEquals("PING-2", view.toString());
        assertPrinted(decoder, "\"TestReqID\": \"PING-2\"");
        assertEquals("Heartbeat{TestReqID=PING-2}", decoder.toEncoder(new HeartbeatEncoder()).toString());
    }

    @Test
    void logout()
    {
        final LogoutDecoder decoder = decode(new LogoutDecoder(), message("5", "58=See you|"));

        assertValid(decoder);
        // text() can hold more chars than the value, so textLength bounds the String.
        assertEquals("See you", new String(decoder.text(), 0, decoder.textLength()));
        assertPrinted(decoder, "\"Text\": \"See you\"");
        assertEquals("Logout{Text=See you}", decoder.toEncoder(new LogoutEncoder()).toString());
    }

    @Test
    void userRequest()
    {
        final UserRequestDecoder decoder = decode(new UserRequestDecoder(), message("BE", USER_REQUEST_BODY));

        assertValid(decoder);
        assertEquals("REQ-1", decoder.userRequestIDAsString());
        // The raw int and the enum getter agree: 3 maps to CHANGE_PASSWORD_FOR_USER.
        assertEquals(3, decoder.userRequestType());
        assertEquals(UserRequestType.CHANGE_PASSWORD_FOR_USER, decoder.userRequestTypeAsEnum());
        assertEquals("alice", decoder.usernameAsString());
        // newPassword fills the given view and returns it, so the call can be chained into
        // toString.
        assertEquals("new-secret", decoder.newPassword(new AsciiSequenceView()).toString());
        // Both passwords are printed as sent, in toString and in the encoder copy.
        assertPrinted(decoder, "\"Username\": \"alice\"", "\"Password\": \"old-secret\"");
        assertEquals("UserRequest{UserRequestID=REQ-1, UserRequestType=3, Username=alice, Password=old-secret, " +
            "NewPassword=new-secret}", decoder.toEncoder(new UserRequestEncoder()).toString());
    }

    @Test
    void aNumberThatIsNotOneIsRejectedWhenRead()
    {
        final UserRequestDecoder decoder = decode(new UserRequestDecoder(), message("BE",
            USER_REQUEST_BODY.replace("924=3", "924=3x")));

        // 924=3x does not parse, yet the getter returns 0 instead of throwing, and validate then
        // names tag 924 with reason 6.
        assertEquals(0, decoder.userRequestType());
        assertRejected(decoder, 924, 6);
    }

    @Test
    void resetThenDecodingAnotherMessageKeepsNothingOfTheFirst()
    {
        final UserRequestDecoder decoder = decode(new UserRequestDecoder(), message("BE", USER_REQUEST_BODY + "553=bob|"));
        // Sending Username twice makes validate report tag 553 with reason 13.
        assertRejected(decoder, 553, 13);

        decoder.reset();
        // The second request has no Password or NewPassword, so their has flags are false and the
        // printed encoder shows only the three fields it sent.
        decode(decoder, message("BE", "923=REQ-2|924=1|553=carol|"));

        assertValid(decoder);
        assertFalse(decoder.hasPassword());
        assertFalse(decoder.hasNewPassword());
        assertEquals("UserRequest{UserRequestID=REQ-2, UserRequestType=1, Username=carol}",
            decoder.toEncoder(new UserRequestEncoder()).toString());
    }
}
