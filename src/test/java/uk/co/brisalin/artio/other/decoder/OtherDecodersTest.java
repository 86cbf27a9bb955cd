/*
 * Decodes sample messages of the other dictionary into its generated decoders and reads each field
 * back as a string, enum, int or boolean. Each decoder is then checked for validity, for its
 * printed form and for what it copies into the matching encoder. Further cases cover missing
 * required fields and a SequenceReset decoder reused after reset.
 */
package uk.co.brisalin.artio.other.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.other.OtherMessages.assertValidPrintedAndCopied;
import static uk.co.brisalin.artio.other.OtherMessages.message;

import org.agrona.AsciiSequenceView;
import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.other.ExecType;
import uk.co.brisalin.artio.other.OrdStatus;
import uk.co.brisalin.artio.other.Side;
import uk.co.brisalin.artio.other.builder.ExecutionReportEncoder;
import uk.co.brisalin.artio.other.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.other.builder.ResendRequestEncoder;
import uk.co.brisalin.artio.other.builder.SequenceResetEncoder;

class OtherDecodersTest
{
    @Test
    void executionReport()
    {
        // message() adds 999=X ahead of tag 52, so every decode here also passes the extra header
        // tag.
        final ExecutionReportDecoder decoder = decode(new ExecutionReportDecoder(),
            message("8", "37=O-1|17=E-1|150=F|39=2|55=ACME|54=2|"));

        assertEquals("O-1", decoder.orderIDAsString());
        assertEquals("E-1", decoder.execIDAsString());
        // On the wire, 150=F, 39=2 and 54=2 stand for TRADE, FILLED and SELL in the standard FIX
        // enums.
        assertEquals(ExecType.TRADE, decoder.execTypeAsEnum());
        assertEquals(OrdStatus.FILLED, decoder.ordStatusAsEnum());
        assertEquals(Side.SELL, decoder.sideAsEnum());
        final AsciiSequenceView view = new AsciiSequenceView();
        decoder.symbol(view);
        assertEquals("ACME", view.toString());
        // Symbol is nested in an Instrument component, which the encoder text places after Side
        // even though tag 55 comes before 54 on the wire.
        assertValidPrintedAndCopied(decoder, new ExecutionReportEncoder(),
            "ExecutionReport{OrderID=O-1, ExecID=E-1, ExecType=F, OrdStatus=2, Side=2, Instrument{Symbol=ACME}}",
            "\"OrderID\": \"O-1\"", "\"ExecType\": \"F\"", "\"Symbol\": \"ACME\"", "\"Side\": \"2\"");
    }

    @Test
    void heartbeat()
    {
        final HeartbeatDecoder decoder = decode(new HeartbeatDecoder(), message("0", "112=T-1|"));

        assertEquals("T-1", decoder.testReqIDAsString());
        assertValidPrintedAndCopied(decoder, new HeartbeatEncoder(), "Heartbeat{TestReqID=T-1}",
            "\"TestReqID\": \"T-1\"");
    }

    @Test
    void resendRequest()
    {
        final ResendRequestDecoder decoder = decode(new ResendRequestDecoder(), message("2", "7=3|16=0|"));

        assertEquals(3, decoder.beginSeqNo());
        // EndSeqNo 0 decodes as an ordinary value, not as absent.
        assertEquals(0, decoder.endSeqNo());
        assertValidPrintedAndCopied(decoder, new ResendRequestEncoder(), "ResendRequest{BeginSeqNo=3, EndSeqNo=0}",
            "\"BeginSeqNo\": \"3\"", "\"EndSeqNo\": \"0\"");
    }

    @Test
    void sequenceReset()
    {
        final SequenceResetDecoder decoder = decode(new SequenceResetDecoder(), message("4", "123=Y|36=10|"));

        assertTrue(decoder.gapFillFlag());
        assertEquals(10, decoder.newSeqNo());
        // The flag prints as true but copies to the encoder as its wire character Y.
        assertValidPrintedAndCopied(decoder, new SequenceResetEncoder(), "SequenceReset{GapFillFlag=Y, NewSeqNo=10}",
            "\"GapFillFlag\": \"true\"", "\"NewSeqNo\": \"10\"");
    }

    @Test
    void missingRequiredFieldsGiveReasonOne()
    {
        final ResendRequestDecoder resend = decode(new ResendRequestDecoder(), message("2", "16=0|"));
        // Reason 1 marks a missing required tag, and the absent int reads as Integer.MIN_VALUE.
        assertRejected(resend, 7, 1);
        assertEquals(Integer.MIN_VALUE, resend.beginSeqNo());

        final SequenceResetDecoder reset = decode(new SequenceResetDecoder(), message("4", "123=Y|"));
        assertRejected(reset, 36, 1);
    }

    @Test
    void gapFillFlagNoIsFalseAndAbsentIsNotCopied()
    {
        final SequenceResetDecoder decoder = decode(new SequenceResetDecoder(), message("4", "123=N|36=10|"));
        assertFalse(decoder.gapFillFlag());

        // reset() drops the state of the first decode, so tag 123, missing from the second
        // message, reads as absent.
        decoder.reset();
        decode(decoder, message("4", "36=11|"));
        assertFalse(decoder.hasGapFillFlag());
        // An absent boolean throws on read rather than defaulting to false.
        assertThrows(IllegalArgumentException.class, decoder::gapFillFlag);
        assertValidPrintedAndCopied(decoder, new SequenceResetEncoder(), "SequenceReset{NewSeqNo=11}",
            "\"NewSeqNo\": \"11\"");
        // The absent flag is left out of toString as well as out of the copied encoder text.
        assertFalse(decoder.toString().contains("GapFillFlag"));
    }
}
