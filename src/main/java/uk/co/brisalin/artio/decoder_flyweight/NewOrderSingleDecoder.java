/*
 * Decodes a NewOrderSingle (type "D") message from ASCII tag=value fields, storing offsets and
 * lengths into the caller's buffer rather than copying values. decode hands the leading fields to
 * HeaderDecoder, then reads body fields one by one, and passes control to TrailerDecoder when it
 * meets a tag that is not a body field. Accessors copy or parse from the buffer each time they are
 * called, so the buffer must stay unchanged until reset. decode fills the validation state
 * (missing, visited and unknown tags, invalidTagId, rejectReason) and validate reads it
 * afterwards, so validate must run after decode and before reset.
 */
package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.OrdType;
import uk.co.brisalin.artio.Side;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.NewOrderSingleEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fields.DecimalFloat;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class NewOrderSingleDecoder implements InstrumentDecoder, OrderQtyDataDecoder, MessageDecoder
{
    // REQUIRED FIELD VALIDATION //
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(12);

    {
        // The set is filled only when validation is on, so with validation off the copy made in
        // decode is empty and no tag is ever reported missing. Tag 38 is not listed because
        // OrderQty is optional and tracked by hasOrderQty.
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(11);
            REQUIRED_FIELDS.add(55);
            REQUIRED_FIELDS.add(54);
            REQUIRED_FIELDS.add(60);
            REQUIRED_FIELDS.add(40);
            REQUIRED_FIELDS.add(44);
        }
    }

    /**
     * Holds the tags seen in the current decode, so a repeated tag can be caught as reason 13.
     */
    private final IntHashSet alreadyVisitedFields = new IntHashSet(14);

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(12);

    /**
     * A value of -1 means no error. decode overwrites these on each problem it finds, so the last
     * problem seen in a message is the one kept.
     */
    private int invalidTagId = -1;
    private int rejectReason = -1;

    // END REQUIRED FIELD VALIDATION //

    public static final long MESSAGE_TYPE = 68;
    public static final String MESSAGE_TYPE_AS_STRING = "D";

    /**
     * Reports only the first failure, in this order: an error already recorded by decode, an
     * unknown field, the header, the trailer, a missing required field, then an enum value. When
     * several required tags are missing, the one reported depends on the hash set's iteration
     * order, not on tag order.
     */
    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // Reason 2 when Constants.ALL_FIELDS contains the tag, otherwise 0.
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId) ?
                2 :
                0;
            return false;
        }

        if (!header.validate())
        {
            invalidTagId = header.invalidTagId();
            rejectReason = header.rejectReason();
            return false;
        }
        if (!trailer.validate())
        {
            invalidTagId = trailer.invalidTagId();
            rejectReason = trailer.rejectReason();
            return false;
        }

        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }

        // side() returns the stored char, which is 0x1 when tag 54 never appeared. With validation
        // on, that case has already been caught as a missing field above.
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !Side.isValid(side()))
        {
            invalidTagId = 54;
            rejectReason = 5;
            return false;
        }
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !OrdType.isValid(ordType()))
        {
            invalidTagId = 40;
            rejectReason = 5;
            return false;
        }

        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    /**
     * Contains the header and trailer tags as well as the body tags.
     */
    public final IntHashSet messageFields = new IntHashSet(46);

    private final TrailerDecoder trailer;
    private final HeaderDecoder header;

    {
        messageFields.add(8);
        messageFields.add(9);
        messageFields.add(35);
        messageFields.add(49);
        messageFields.add(56);
        messageFields.add(34);
        messageFields.add(50);
        messageFields.add(142);
        messageFields.add(57);
        messageFields.add(143);
        messageFields.add(43);
        messageFields.add(97);
        messageFields.add(52);
        messageFields.add(122);
        messageFields.add(369);
        messageFields.add(11);
        messageFields.add(55);
        messageFields.add(54);
        messageFields.add(60);
        messageFields.add(38);
        messageFields.add(40);
        messageFields.add(44);
        messageFields.add(10);
    }

    public NewOrderSingleDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        // The trailer is built first because the HeaderDecoder constructor takes it.
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        clOrdID = new char[1];
        symbol = new char[1];
        // side and ordType start at char 0x1 until a message sets them; resetSide and resetOrdType
        // restore this value.
        side = 0x1;
        // A scratch array. transactTime() stores back whatever getBytes returns, so later calls
        // reuse that array.
        transactTime = new byte[24];
        // orderQty and price read as NaN until a decoded value is parsed into them.
        orderQty = DecimalFloat.newNaNValue();
        ordType = 0x1;
        price = DecimalFloat.newNaNValue();
    }

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

    private char[] clOrdID;
    private int clOrdIDOffset;
    private int clOrdIDLength;

    /**
     * Copies the value into the held array on every call. With no buffer, or with a length of 0,
     * it returns the array as last filled, so callers must bound reads with clOrdIDLength().
     */
    public char[] clOrdID()
    {

        if (buffer != null)
        {
            if (clOrdIDLength > 0)
            {
                this.clOrdID = buffer.getChars(this.clOrdID, clOrdIDOffset, clOrdIDLength);
            }
        }
        return this.clOrdID;
    }

    public int clOrdIDLength()
    {
        return clOrdIDLength;
    }

    public String clOrdIDAsString()
    {
        // Returns "" once reset has dropped the buffer.
        return (buffer != null) ? buffer.getStringWithoutLengthAscii(clOrdIDOffset, clOrdIDLength) : "";
    }

    /**
     * Wraps the view over the buffer bytes without copying, so the view is only meaningful while
     * the buffer content is unchanged.
     */
    public void clOrdID(final AsciiSequenceView string)
    {
        string.wrap(buffer, clOrdIDOffset, clOrdIDLength);
    }

    private char[] symbol;
    private int symbolOffset;
    private int symbolLength;

    public char[] symbol()
    {
        if (buffer != null)
        {
            if (symbolLength > 0)
            {
                this.symbol = buffer.getChars(this.symbol, symbolOffset, symbolLength);
            }
        }
        return this.symbol;
    }

    public int symbolLength()
    {
        return symbolLength;
    }

    public String symbolAsString()
    {
        return (buffer != null) ? buffer.getStringWithoutLengthAscii(symbolOffset, symbolLength) : "";
    }

    public void symbol(final AsciiSequenceView string)
    {
        string.wrap(buffer, symbolOffset, symbolLength);
    }

    private char side;
    private final CharArrayWrapper sideWrapper = new CharArrayWrapper();

    public char side()
    {
        return side;
    }

    public Side sideAsEnum()
    {
        return Side.decode(side);
    }

    private byte[] transactTime;
    private int transactTimeOffset;
    private int transactTimeLength;

    /**
     * TransactTime is kept as raw bytes and is not parsed into a time value.
     */
    public byte[] transactTime()
    {

        if (buffer != null)
        {
            if (transactTimeLength > 0)
            {
                this.transactTime = buffer.getBytes(this.transactTime, transactTimeOffset, transactTimeLength);
            }
        }
        return this.transactTime;
    }

    public int transactTimeLength()
    {
        return transactTimeLength;
    }

    public String transactTimeAsString()
    {
        return (buffer != null) ? buffer.getStringWithoutLengthAscii(transactTimeOffset, transactTimeLength) : "";
    }

    public void transactTime(final AsciiSequenceView string)
    {
        string.wrap(buffer, transactTimeOffset, transactTimeLength);
    }

    private DecimalFloat orderQty;
    private boolean hasOrderQty;
    private int orderQtyOffset;
    private int orderQtyLength;

    /**
     * Throws unless tag 38 was seen since the last reset. Parses into the held DecimalFloat on
     * each call.
     */
    public DecimalFloat orderQty()
    {
        if (!hasOrderQty)
        {
            throw new IllegalArgumentException("No value for optional field: OrderQty");
        }
        if (buffer != null)
        {
            if (orderQtyLength > 0)
            {
                this.orderQty = buffer.getFloat(this.orderQty, orderQtyOffset, orderQtyLength);
            }
        }
        return this.orderQty;
    }

    public boolean hasOrderQty()
    {
        return this.hasOrderQty;
    }

    public int orderQtyLength()
    {
        if (!hasOrderQty)
        {
            throw new IllegalArgumentException("No value for optional field: OrderQty");
        }
        return orderQtyLength;
    }

    private char ordType;
    private final CharArrayWrapper ordTypeWrapper = new CharArrayWrapper();

    public char ordType()
    {
        return ordType;
    }

    public OrdType ordTypeAsEnum()
    {
        return OrdType.decode(ordType);
    }

    private DecimalFloat price;
    private int priceOffset;
    private int priceLength;

    /**
     * Not guarded by a presence flag. When priceLength is 0, it returns the held value without
     * parsing.
     */
    public DecimalFloat price()
    {

        if (buffer != null)
        {
            if (priceLength > 0)
            {
                this.price = buffer.getFloat(this.price, priceOffset, priceLength);
            }
        }
        return this.price;
    }

    public int priceLength()
    {
        return priceLength;
    }

    private AsciiBuffer buffer;

    /**
     * Returns the number of bytes consumed from offset. This can be less than length when a
     * field's '=' is missing near the end of the data.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Starts each message from the full required set; every tag seen is removed, so
            // whatever remains afterwards is missing.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;

        final int end = offset + length;

        int position = offset;

        position += header.decode(buffer, position, length);

        int seenFieldCount = 0;
        while (position < end)
        {
            // If no '=' is left, decoding stops and returns what was consumed so far, without
            // running the trailer.
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // There is more to decode, but we've run out of data.
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;

            // Byte 1 (SOH) ends each value. For example, "54=1" then SOH at position p gives
            // equalsPosition p+2, valueOffset p+3, endOfField p+4 and valueLength 1. A missing SOH
            // sets reason 5 and leaves the loop, but the trailer is still decoded below.
            final int endOfField = buffer.scan(valueOffset, end, (byte) 1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // These checks record the error but do not stop decoding, so a later error in the
                // same message replaces an earlier one.
                if (tag <= 0)
                {
                    invalidTagId = tag;
                    rejectReason = 0;
                }
                else if (valueLength == 0)
                {
                    invalidTagId = tag;
                    rejectReason = 4;
                }
                // add returns false when the tag is already present, which marks a repeated tag.
                if (!alreadyVisitedFields.add(tag))
                {
                    invalidTagId = tag;
                    rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }

            switch (tag)
            {
                case 11:
                    this.clOrdIDOffset = valueOffset;
    this.clOrdIDLength = valueLength;
                    break;

                case 55:
                    this.symbolOffset = valueOffset;
    this.symbolLength = valueLength;
                    break;

                case 54:
                    // Only the first character of the value is kept.
                    this.side = buffer.getChar(valueOffset);
                    break;

                case 60:
                    this.transactTimeOffset = valueOffset;
    this.transactTimeLength = valueLength;
                    break;

                case 38:
                    this.hasOrderQty = true;
                    this.orderQtyOffset = valueOffset;
    this.orderQtyLength = valueLength;
                    break;

                case 40:
                    this.ordType = buffer.getChar(valueOffset);
                    break;

                case 44:
                    this.priceOffset = valueOffset;
    this.priceLength = valueLength;
                    break;

                // Reached for trailer tags and for tags this message does not know. When unknown
                // fields are rejected, any non-trailer tag is recorded and decoding jumps to the
                // trailer, so body fields after it are not read. Otherwise the visited mark is
                // removed, so repeats of unknown tags are not flagged, and non-trailer tags are
                // skipped.
                default:
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        if (!trailer.REQUIRED_FIELDS.contains(tag))
                        {
                            unknownFields.add(tag);
                        }
                    }
                    else
                    {
                        alreadyVisitedFields.remove(tag);
                    }

                    // If rejectUnknownField disabled, we don't want to abort on an unknown field
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                       // Leaves the switch so the unknown field is skipped like a known one.
                       break;
                    }

                    // position is still at the start of this field, so the trailer decoder reads
                    // this tag again itself.
                    position += trailer.decode(buffer, position, end - position);

                    // Abort processing at a trailer field, or at an unknown field when those are rejected.
                    return position - offset;
            }

            // ensure we consume the entire field, no early messageTermination.
            if (position < endOfField + 1)
            {
               // Moves past the SOH to the start of the next tag, unless the position has already
               // gone beyond it.
               position = endOfField + 1;
            }
        }

        // Reached when the data ends inside the body, or after a missing SOH.
        position += trailer.decode(buffer, position, end - position);

        return position - offset;
    }

    /**
     * Dropping the buffer makes the accessors return the held arrays and the *AsString methods
     * return "". Validation state is cleared only when validation is on.
     */
    public void reset()
    {
        header.reset();
        trailer.reset();
        resetMessage();
        buffer = null;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            invalidTagId = -1;
            rejectReason = -1;
            missingRequiredFields.clear();
            unknownFields.clear();
            alreadyVisitedFields.clear();
        }
    }

    /**
     * Clears field values only; the buffer and the validation state are left as they are.
     */
    public void resetMessage()
    {
        resetClOrdID();
        resetSide();
        resetTransactTime();
        resetOrdType();
        resetPrice();
        resetSymbol();
        resetOrderQty();
    }

    public void resetClOrdID()
    {
        clOrdIDOffset = 0;
    clOrdIDLength = 0;
    }

    public void resetSide()
    {
        side = 0x1;
    }

    public void resetTransactTime()
    {
    }

    public void resetOrdType()
    {
        ordType = 0x1;
    }

    /**
     * With a length of 0, price() stops reparsing from the buffer.
     */
    public void resetPrice()
    {
        priceLength = 0;
        price.reset();
    }

    public void resetSymbol()
    {
        symbolOffset = 0;
    symbolLength = 0;
    }

    /**
     * Offset and length are kept, but orderQty() throws until tag 38 is decoded again.
     */
    public void resetOrderQty()
    {
        hasOrderQty = false;
    }

    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    /**
     * Writes JSON-like text with the header nested one level deeper. OrderQty is written only when
     * present, while Price is always written, even as NaN.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");

        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"NewOrderSingle\",\n");

        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");

        CodecUtil.indent(builder, level);
        builder.append("\"ClOrdID\": \"");
        builder.append(clOrdID(), 0, clOrdIDLength());
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Symbol\": \"");
        builder.append(symbol(), 0, symbolLength());
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Side\": \"");
        builder.append(side());
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"TransactTime\": \"");
        CodecUtil.appendData(builder, transactTime(), transactTimeLength());
        builder.append("\",\n");

        if (hasOrderQty())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"OrderQty\": \"");
            orderQty().appendTo(builder);
            builder.append("\",\n");
        }

        CodecUtil.indent(builder, level);
        builder.append("\"OrdType\": \"");
        builder.append(ordType());
        builder.append("\",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Price\": \"");
        price().appendTo(builder);
        builder.append("\",\n");

        CodecUtil.indent(builder, level - 1);
        builder .append("}");

        return builder;
    }

    public NewOrderSingleEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((NewOrderSingleEncoder)encoder);
    }

    /**
     * Resets the encoder, then copies each field across. Symbol goes through the instrument
     * component and OrderQty through the order quantity component, and only when it was present.
     */
    public NewOrderSingleEncoder toEncoder(final NewOrderSingleEncoder encoder)
    {
        encoder.reset();
        encoder.clOrdID(clOrdID(), 0, clOrdIDLength());
        encoder.instrument().symbol(symbol(), 0, symbolLength());
        encoder.side(side());
        encoder.transactTimeAsCopy(transactTime(), 0, transactTimeLength());
        if (hasOrderQty())
        {
            encoder.orderQtyData().orderQty(orderQty());
        }
        encoder.ordType(ordType());
        encoder.price(price());
        return encoder;
    }

}
