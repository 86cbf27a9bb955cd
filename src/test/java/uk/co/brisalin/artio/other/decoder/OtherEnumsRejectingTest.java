package uk.co.brisalin.artio.other.decoder;

import static uk.co.brisalin.artio.FixMessages.assertRejected;
import static uk.co.brisalin.artio.FixMessages.assertValid;
import static uk.co.brisalin.artio.FixMessages.decode;
import static uk.co.brisalin.artio.other.OtherMessages.message;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import uk.co.brisalin.artio.builder.Decoder;
import uk.co.brisalin.artio.other.decoder_flyweight.NewOrderSingleDecoder;
import uk.co.brisalin.artio.other.decoder_flyweight.UserRequestDecoder;

/**
 * Runs with fix.codecs.reject_unknown_enum_value=true: a value the other dictionary's enums do not
 * list fails validate() with reason 5 on its tag.
 */
class OtherEnumsRejectingTest
{
    @Test
    void unlistedEnumValuesAreRejected()
    {
        final String report = "37=O-1|17=E-1|150=F|39=2|55=ACME|54=2|";
        assertEnum(ExecutionReportDecoder::new, "8", report, "150=F", "150=Z");
        assertEnum(ExecutionReportDecoder::new, "8", report, "39=2", "39=Z");
        assertEnum(ExecutionReportDecoder::new, "8", report, "54=2", "54=Z");

        final String order = "11=ORD-1|55=ACME|54=1|60=20240102-09:30:00|40=2|44=12.50|";
        assertEnum(NewOrderSingleDecoder::new, "D", order, "54=1", "54=Z");
        assertEnum(NewOrderSingleDecoder::new, "D", order, "40=2", "40=Z");

        assertEnum(UserRequestDecoder::new, "BE", "923=U-1|924=1|553=alice|", "924=1", "924=9");
    }

    /**
     * The body is valid as given, and fails with reason 5 on the field's tag once the field is
     * replaced by the unlisted one.
     */
    private static void assertEnum(
        final Supplier<Decoder> decoders, final String msgType, final String body, final String field,
        final String unlisted)
    {
        assertValid(decode(decoders.get(), message(msgType, body)));

        final Decoder invalid = decode(decoders.get(), message(msgType, body.replace(field, unlisted)));
        assertRejected(invalid, Integer.parseInt(field.substring(0, field.indexOf('='))), 5);
    }
}
