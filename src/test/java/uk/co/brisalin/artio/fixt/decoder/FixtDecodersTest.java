package uk.co.brisalin.artio.fixt.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.FixMessages;
import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.fixt.SessionStatus;
import uk.co.brisalin.artio.fixt.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.fixt.builder.LogoutEncoder;
import uk.co.brisalin.artio.fixt.builder.ResendRequestEncoder;
import uk.co.brisalin.artio.fixt.builder.SequenceResetEncoder;

class FixtDecodersTest
{
    static final String HEADER = "8=FIXT.1.1|9=100|35=%s|1128=9|49=BUYER|56=BROKER|34=2|52=20240102-09:30:00|";

    static String fixt(final String msgType, final String body)
    {
        return String.format(HEADER, msgType) + body + FixMessages.TRAILER;
    }

    /**
     * Decodes a valid message and checks that its printed form shows the FIXT header and the body.
     */
    static <D extends Decoder> D decodeValid(final D decoder, final String msgType, final String body)
    {
        FixMessages.decode(decoder, fixt(msgType, body));
        FixMessages.assertValid(decoder);
        FixMessages.assertPrinted(decoder, "\"ApplVerID\": \"9\"");
        return decoder;
    }

    @Test
    void heartbeat()
    {
        final HeartbeatDecoder decoder = decodeValid(new HeartbeatDecoder(), "0", "112=PING-1|");

        assertEquals("PING-1", decoder.testReqIDAsString());
        assertTrue(decoder.toString().contains("\"TestReqID\": \"PING-1\""));
        assertEquals("Heartbeat{TestReqID=PING-1}", decoder.toEncoder(new HeartbeatEncoder()).toString());
    }

    @Test
    void logout()
    {
        final LogoutDecoder decoder = decodeValid(new LogoutDecoder(), "5", "1409=4|58=bye|354=3|355=abc|");

        assertEquals(SessionStatus.SESSION_LOGOUT_COMPLETE, decoder.sessionStatusAsEnum());
        assertEquals("bye", decoder.textAsString());
        assertEquals(3, decoder.encodedTextLen());
        assertEquals("abc", new String(decoder.encodedText(), 0, 3));
        assertTrue(decoder.toString().contains("\"EncodedText\": \"abc\""), decoder::toString);
        assertEquals("Logout{SessionStatus=4, Text=bye, EncodedTextLen=3, EncodedText=abc}",
            decoder.toEncoder(new LogoutEncoder()).toString());
    }

    @Test
    void resendRequest()
    {
        final ResendRequestDecoder decoder = decodeValid(new ResendRequestDecoder(), "2", "7=3|16=0|");

        assertEquals(3, decoder.beginSeqNo());
        assertEquals(0, decoder.endSeqNo());
        assertTrue(decoder.toString().contains("\"BeginSeqNo\": \"3\""));
        assertEquals("ResendRequest{BeginSeqNo=3, EndSeqNo=0}",
            decoder.toEncoder(new ResendRequestEncoder()).toString());
    }

    @Test
    void sequenceReset()
    {
        final SequenceResetDecoder decoder = decodeValid(new SequenceResetDecoder(), "4", "123=Y|36=10|");

        assertTrue(decoder.gapFillFlag());
        assertEquals(10, decoder.newSeqNo());
        assertTrue(decoder.toString().contains("\"NewSeqNo\": \"10\""));
        assertEquals("SequenceReset{GapFillFlag=Y, NewSeqNo=10}",
            decoder.toEncoder(new SequenceResetEncoder()).toString());
    }

    @Test
    void encodedTextIsReadByItsLengthEvenAcrossSoh()
    {
        final LogoutDecoder decoder = decodeValid(new LogoutDecoder(), "5", "354=5|355=AB|CD|58=after|");

        assertEquals("AB\u0001CD", new String(decoder.encodedText(), 0, decoder.encodedTextLen()));
        assertEquals("after", decoder.textAsString());
    }

    @Test
    void missingFixtHeaderFieldFailsValidation()
    {
        FixMessages.assertRejected(FixMessages.decode(new HeartbeatDecoder(),
            fixt("0", "").replace("1128=9|49=BUYER|", "1128=9|")), 49, 1);
    }
}
