package uk.co.brisalin.artio.other.decoder_flyweight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.other.OtherMessages.assertValidPrintedAndCopied;
import static uk.co.brisalin.artio.other.OtherMessages.message;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.other.OrdType;
import uk.co.brisalin.artio.other.Side;
import uk.co.brisalin.artio.other.UserRequestType;
import uk.co.brisalin.artio.other.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.other.builder.LogoutEncoder;
import uk.co.brisalin.artio.other.builder.NewOrderSingleEncoder;
import uk.co.brisalin.artio.other.builder.ResendRequestEncoder;
import uk.co.brisalin.artio.other.builder.SequenceResetEncoder;
import uk.co.brisalin.artio.other.builder.UserRequestEncoder;
import uk.co.brisalin.artio.util.MutableAsciiBuffer;

class OtherFlyweightDecodersTest
{
    @Test
    void heartbeat()
    {
        final HeartbeatDecoder decoder = decode(new HeartbeatDecoder(), message("0", "112=T-2|"));

        assertEquals("T-2", decoder.testReqIDAsString());
        assertValidPrintedAndCopied(decoder, new HeartbeatEncoder(), "Heartbeat{TestReqID=T-2}",
            "\"TestReqID\": \"T-2\"");
    }

    @Test
    void logout()
    {
        final LogoutDecoder decoder = decode(new LogoutDecoder(), message("5", "58=Bye|"));

        assertEquals("Bye", decoder.textAsString());
        assertValidPrintedAndCopied(decoder, new LogoutEncoder(), "Logout{Text=Bye}", "\"Text\": \"Bye\"");
    }

    @Test
    void newOrderSingle()
    {
        final NewOrderSingleDecoder decoder = decode(new NewOrderSingleDecoder(),
            message("D", "11=ORD-1|55=ACME|54=1|60=20240102-09:30:00|38=100|40=2|44=12.50|"));

        assertEquals("ORD-1", decoder.clOrdIDAsString());
        assertEquals("ACME", decoder.symbolAsString());
        assertEquals(Side.BUY, decoder.sideAsEnum());
        assertEquals(OrdType.LIMIT, decoder.ordTypeAsEnum());
        assertEquals("100", decoder.orderQty().toString());
        assertEquals("12.50", decoder.price().toString());
        assertValidPrintedAndCopied(decoder, new NewOrderSingleEncoder(),
            "NewOrderSingle{ClOrdID=ORD-1, Side=1, TransactTime=20240102-09:30:00, OrdType=2, Price=12.50, " +
            "Instrument{Symbol=ACME}, OrderQtyData{OrderQty=100}}",
            "\"ClOrdID\": \"ORD-1\"", "\"TransactTime\": \"20240102-09:30:00\"", "\"OrderQty\": \"100\"",
            "\"Price\": \"12.50\"");
    }

    @Test
    void resendRequest()
    {
        final ResendRequestDecoder decoder = decode(new ResendRequestDecoder(), message("2", "7=3|16=7|"));

        assertEquals(3, decoder.beginSeqNo());
        assertEquals(7, decoder.endSeqNo());
        assertValidPrintedAndCopied(decoder, new ResendRequestEncoder(), "ResendRequest{BeginSeqNo=3, EndSeqNo=7}",
            "\"BeginSeqNo\": \"3\"", "\"EndSeqNo\": \"7\"");
    }

    @Test
    void sequenceReset()
    {
        final SequenceResetDecoder decoder = decode(new SequenceResetDecoder(), message("4", "123=N|36=10|"));

        assertFalse(decoder.gapFillFlag());
        assertEquals(10, decoder.newSeqNo());
        assertValidPrintedAndCopied(decoder, new SequenceResetEncoder(), "SequenceReset{GapFillFlag=N, NewSeqNo=10}",
            "\"GapFillFlag\": \"false\"", "\"NewSeqNo\": \"10\"");
    }

    @Test
    void userRequest()
    {
        final UserRequestDecoder decoder = decode(new UserRequestDecoder(),
            message("BE", "923=U-1|924=3|553=alice|554=pw|925=pw2|"));

        assertEquals("U-1", decoder.userRequestIDAsString());
        assertEquals(UserRequestType.CHANGE_PASSWORD_FOR_USER, decoder.userRequestTypeAsEnum());
        assertEquals("pw2", decoder.newPasswordAsString());
        assertValidPrintedAndCopied(decoder, new UserRequestEncoder(),
            "UserRequest{UserRequestID=U-1, UserRequestType=3, Username=alice, Password=pw, NewPassword=pw2}",
            "\"Username\": \"alice\"", "\"UserRequestType\": \"3\"", "\"Password\": \"pw\"");
    }

    @Test
    void numbersAreReadFromTheBufferUntilReset()
    {
        final byte[] bytes = message("2", "7=3|16=7|").replace('|', '\u0001').getBytes(StandardCharsets.US_ASCII);
        final MutableAsciiBuffer buffer = new MutableAsciiBuffer(bytes);
        final ResendRequestDecoder decoder = new ResendRequestDecoder();
        decoder.decode(buffer, 0, bytes.length);

        buffer.putByte(new String(bytes, StandardCharsets.US_ASCII).indexOf("\u00017=") + 3, (byte)'5');
        assertEquals(5, decoder.beginSeqNo());

        decoder.reset();
        assertEquals(Integer.MIN_VALUE, decoder.beginSeqNo());
        assertEquals(Integer.MIN_VALUE, decoder.endSeqNo());
    }

    @Test
    void missingRequiredFieldsGiveReasonOne()
    {
        final ResendRequestDecoder resend = decode(new ResendRequestDecoder(), message("2", "16=7|"));
        assertRejected(resend, 7, 1);
        assertEquals(Integer.MIN_VALUE, resend.beginSeqNo());

        final SequenceResetDecoder reset = decode(new SequenceResetDecoder(), message("4", "123=Y|"));
        assertRejected(reset, 36, 1);
        assertEquals(Integer.MIN_VALUE, reset.newSeqNo());
    }
}
