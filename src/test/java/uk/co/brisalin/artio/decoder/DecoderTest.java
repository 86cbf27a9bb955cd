/*
 * Decodes sample messages with the generated decoders and checks the typed getters, the JSON-like
 * toString and the copy that toEncoder makes. Other cases check which tag and reason validate
 * reports for missing, empty and repeated fields. The last case checks that reset clears
 * everything a decoder held before it decodes again.
 */
package uk.co.brisalin.artio.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static uk.co.brisalin.artio.FixMessages.assertPrinted;
import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.assertValid;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.FixMessages.message;

import org.agrona.AsciiSequenceView;
import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.ExecType;
import uk.co.brisalin.artio.OrdStatus;
import uk.co.brisalin.artio.OrdType;
import uk.co.brisalin.artio.Side;
import uk.co.brisalin.artio.builder.ExecutionReportEncoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.LogoutEncoder;
import uk.co.brisalin.artio.builder.NewOrderSingleEncoder;

class DecoderTest
{
    /**
     * Shared with DefaultRejectingTest, which edits single fields of this body with
     * String.replace.
     */
    static final String ORDER_BODY = "11=ORD-1|55=ACME|54=1|60=20240102-09:30:00|38=100|40=2|44=12.50|";

    @Test
    void newOrderSingle()
    {
        final NewOrderSingleDecoder decoder = decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY));

        assertValid(decoder);
        assertEquals("ORD-1", decoder.clOrdIDAsString());
        // The symbol is read into an AsciiSequenceView here rather than through an AsString
        // getter.
        final AsciiSequenceView view = new AsciiSequenceView();
        decoder.symbol(view);
        assertEquals("ACME", view.toString());
        assertEquals(Side.BUY, decoder.sideAsEnum());
        assertEquals(OrdType.LIMIT, decoder.ordTypeAsEnum());
        // Decimals print with the scale they were sent with, so 12.50 stays "12.50" rather than
        // 12.5.
        assertEquals("100", decoder.orderQty().toString());
        assertEquals("12.50", decoder.price().toString());
        assertPrinted(decoder, "\"ClOrdID\": \"ORD-1\"", "\"Price\": \"12.50\"");
        // The encoder's toString lists the body fields without the header, and prints the
        // Instrument and OrderQtyData components as nested blocks after the plain fields.
        assertEquals("NewOrderSingle{ClOrdID=ORD-1, Side=1, TransactTime=20240102-09:30:00, OrdType=2, Price=12.50, " +
            "Instrument{Symbol=ACME}, OrderQtyData{OrderQty=100}}",
            decoder.toEncoder(new NewOrderSingleEncoder()).toString());
    }

    @Test
    void executionReport()
    {
        final ExecutionReportDecoder decoder = decode(new ExecutionReportDecoder(), message("8",
            "37=OID-7|17=EXE-9|150=F|39=2|55=ACME|54=2|60=20240102-09:30:01|"));

        assertValid(decoder);
        assertEquals("OID-7", decoder.orderIDAsString());
        // execID returns a char array that can be longer than the value, so only execIDLength
        // chars are read.
        assertEquals("EXE-9", new String(decoder.execID(), 0, decoder.execIDLength()));
        assertEquals(ExecType.TRADE, decoder.execTypeAsEnum());
        assertEquals(OrdStatus.FILLED, decoder.ordStatusAsEnum());
        assertEquals(Side.SELL, decoder.sideAsEnum());
        assertEquals("20240102-09:30:01", decoder.transactTimeAsString());
        assertPrinted(decoder, "\"ExecID\": \"EXE-9\"", "\"TransactTime\": \"20240102-09:30:01\"");
        assertEquals("ExecutionReport{OrderID=OID-7, ExecID=EXE-9, ExecType=F, OrdStatus=2, Side=2, " +
            "TransactTime=20240102-09:30:01, Instrument{Symbol=ACME}}",
            decoder.toEncoder(new ExecutionReportEncoder()).toString());
    }

    @Test
    void heartbeat()
    {
        final HeartbeatDecoder decoder = decode(new HeartbeatDecoder(), message("0", "112=PING-1|"));

        assertValid(decoder);
        assertEquals("PING-1", decoder.testReqIDAsString());
        assertPrinted(decoder, "\"MsgType\": \"0\"", "\"TestReqID\": \"PING-1\"");
        assertEquals("Heartbeat{TestReqID=PING-1}", decoder.toEncoder(new HeartbeatEncoder()).toString());
    }

    @Test
    void logout()
    {
        final LogoutDecoder decoder = decode(new LogoutDecoder(), message("5", "58=Closing for the day|"));

        assertValid(decoder);
        assertEquals("Closing for the day", decoder.textAsString());
        assertPrinted(decoder, "\"Text\": \"Closing for the day\"");
        assertEquals("Logout{Text=Closing for the day}", decoder.toEncoder(new LogoutEncoder()).toString());
    }

    @Test
    void problemsFoundWhileDecodingAreRejected()
    {
        // Each case edits one field of a valid order. Removing Side expects reason 1, leaving it
        // empty expects 4, and sending Symbol twice expects 13, each with the tag named.
        assertRejected(decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY.replace("54=1|", ""))), 54, 1);
        assertRejected(decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY.replace("54=1|", "54=|"))), 54, 4);
        assertRejected(decode(new NewOrderSingleDecoder(), message("D", ORDER_BODY + "55=ACME|")), 55, 13);
        // The same three problems in header fields are caught too, here on a Heartbeat with no
        // body.
        assertRejected(decode(new HeartbeatDecoder(), message("0", "").replace("56=BROKER|", "")), 56, 1);
        assertRejected(decode(new HeartbeatDecoder(), message("0", "").replace("49=BUYER|", "49=|")), 49, 4);
        assertRejected(decode(new HeartbeatDecoder(), message("0", "").replace("34=2|", "34=2|34=3|")), 34, 13);
        // Removing the trailer's CheckSum is reported as a missing tag 10.
        assertRejected(decode(new LogoutDecoder(), message("5", "").replace("10=123|", "")), 10, 1);
    }

    @Test
    void anUnknownFieldIsSkippedAndARepeatedOneIsNoDuplicate()
    {
        // Tag 5000 is not in the Logout, so both copies are skipped without counting as a repeat,
        // and the message still validates.
        final LogoutDecoder decoder = decode(new LogoutDecoder(), message("5", "5000=a|58=Bye|5000=b|"));

        assertValid(decoder);
        assertEquals("Bye", decoder.textAsString());
    }

    @Test
    void resetThenDecodingAnotherMessageKeepsNothingOfTheFirst()
    {
        final ExecutionReportDecoder decoder = decode(new ExecutionReportDecoder(), message("8",
            "37=OID-7|17=EXE-9|150=F|39=2|55=ACME|54=2|60=20240102-09:30:01|17=EXE-9|"));
        // The second 17=EXE-9 at the end makes this first message invalid, leaving state that
        // reset must clear.
        assertFalse(decoder.validate());

        decoder.reset();
        // The second message has a different sender and no TransactTime, so any field carried over
        // from the first would show up in the checks below.
        decode(decoder, message("8", "37=O2|17=E2|150=0|39=0|55=XYZ|54=1|").replace("49=BUYER|", "49=OTHER|"));

        assertValid(decoder);
        assertEquals("E2", decoder.execIDAsString());
        // hasTransactTime is false because reset cleared the flag set by the first message's 60
        // field.
        assertFalse(decoder.hasTransactTime());
        assertFalse(decoder.toString().contains("BUYER"));
        assertEquals("ExecutionReport{OrderID=O2, ExecID=E2, ExecType=0, OrdStatus=0, Side=1, Instrument{Symbol=XYZ}}",
            decoder.toEncoder(new ExecutionReportEncoder()).toString());
    }
}
