package uk.co.brisalin.artio.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.agrona.AsciiSequenceView;
import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.FixMessages;
import uk.co.brisalin.artio.OrdType;
import uk.co.brisalin.artio.Side;
import uk.co.brisalin.artio.builder.NewOrderSingleEncoder;

class NewOrderSingleDecoderTest
{
    static final String ORDER = FixMessages.message("D",
        "11=ORD-1|55=ACME|54=1|60=20240102-09:30:00|38=100|40=2|44=12.50|");

    @Test
    void decodesReadsValidatesPrintsAndCopies()
    {
        final NewOrderSingleDecoder decoder = FixMessages.decode(new NewOrderSingleDecoder(), ORDER);

        assertTrue(decoder.validate(), () -> decoder.invalidTagId() + " " + decoder.rejectReason());
        assertEquals("ORD-1", decoder.clOrdIDAsString());
        assertEquals("ACME", new String(decoder.symbol(), 0, decoder.symbolLength()));
        final AsciiSequenceView view = new AsciiSequenceView();
        decoder.symbol(view);
        assertEquals("ACME", view.toString());
        assertEquals(Side.BUY, decoder.sideAsEnum());
        assertEquals(OrdType.LIMIT, decoder.ordTypeAsEnum());
        assertEquals("100", decoder.orderQty().toString());
        assertEquals("12.50", decoder.price().toString());

        System.out.println(decoder);
        final NewOrderSingleEncoder encoder = decoder.toEncoder(new NewOrderSingleEncoder());
        System.out.println(encoder);
    }
}
