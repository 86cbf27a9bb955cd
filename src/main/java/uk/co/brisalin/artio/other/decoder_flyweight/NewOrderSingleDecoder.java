package uk.co.brisalin.artio.other.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fields.DecimalFloat;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.OrdType;
import uk.co.brisalin.artio.other.Side;
import uk.co.brisalin.artio.other.builder.NewOrderSingleEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class NewOrderSingleDecoder
    implements
        InstrumentDecoder,
        OrderQtyDataDecoder,
        MessageDecoder
{

    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(12);

{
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

    private final IntHashSet alreadyVisitedFields = new IntHashSet(14);
    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(12);
    private int invalidTagId = -1;
    private int rejectReason = -1;

    @Override
    public int invalidTagId()
    {
        return invalidTagId;
    }

    @Override
    public int rejectReason()
    {
        return rejectReason;
    }

    @Override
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
            rejectReason =
                Constants.ALL_FIELDS.contains(invalidTagId) ? 2 : 0;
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

    public static final char[] MESSAGE_TYPE_CHARS = NewOrderSingleDecoder.MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = NewOrderSingleDecoder.MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);
    public static final long MESSAGE_TYPE = 68L;
    public static final String MESSAGE_TYPE_AS_STRING = "D";

    public final IntHashSet messageFields;

    {
        messageFields = new IntHashSet(48);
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
        messageFields.add(999);
        messageFields.add(11);
        messageFields.add(55);
        messageFields.add(54);
        messageFields.add(60);
        messageFields.add(38);
        messageFields.add(40);
        messageFields.add(44);
        messageFields.add(10);
    }

    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(this.trailer);
    private char[] clOrdID = new char[1];
    private int clOrdIDOffset;
    private int clOrdIDLength;
    private char[] symbol = new char[1];
    private int symbolOffset;
    private int symbolLength;
    private char side = '\u0001';
    private final CharArrayWrapper sideWrapper = new CharArrayWrapper();
    private byte[] transactTime = new byte[24];
    private int transactTimeOffset;
    private int transactTimeLength;
    private DecimalFloat orderQty = DecimalFloat.newNaNValue();
    private boolean hasOrderQty;
    private int orderQtyOffset;
    private int orderQtyLength;
    private char ordType = '\u0001';
    private final CharArrayWrapper ordTypeWrapper = new CharArrayWrapper();
    private DecimalFloat price = DecimalFloat.newNaNValue();
    private int priceOffset;
    private int priceLength;
    private AsciiBuffer buffer;

    @Override
    public TrailerDecoder trailer()
    {
        return trailer;
    }

    @Override
    public HeaderDecoder header()
    {
        return header;
    }

    /* required */
    public char[] clOrdID()
    {
        if (buffer != null)
        {
            if (clOrdIDLength > 0) { clOrdID = buffer.getChars(clOrdID, clOrdIDOffset, clOrdIDLength); }
        }
        return clOrdID;
    }

    /* required */
    public int clOrdIDLength()
    {
        return clOrdIDLength;
    }

    /* required */
    public String clOrdIDAsString()
    {
        return buffer != null ? buffer.getStringWithoutLengthAscii(clOrdIDOffset, clOrdIDLength) : "";
    }

    /* required */
    public void clOrdID(final AsciiSequenceView view)
    {
        view.wrap(buffer, clOrdIDOffset, clOrdIDLength);
    }

    /* required */
    @Override
    public char[] symbol()
    {
        if (buffer != null)
        {
            if (symbolLength > 0) { symbol = buffer.getChars(symbol, symbolOffset, symbolLength); }
        }
        return symbol;
    }

    /* required */
    @Override
    public int symbolLength()
    {
        return symbolLength;
    }

    /* required */
    public String symbolAsString()
    {
        return buffer != null ? buffer.getStringWithoutLengthAscii(symbolOffset, symbolLength) : "";
    }

    /* required */
    @Override
    public void symbol(final AsciiSequenceView view)
    {
        view.wrap(buffer, symbolOffset, symbolLength);
    }

    /* required */
    public char side()
    {
        return side;
    }

    /* required */
    public Side sideAsEnum()
    {
        return Side.decode(side);
    }

    /* required */
    public byte[] transactTime()
    {
        if (buffer != null)
        {
            if (transactTimeLength > 0) { transactTime = buffer.getBytes(transactTime, transactTimeOffset, transactTimeLength); }
        }
        return transactTime;
    }

    /* required */
    public int transactTimeLength()
    {
        return transactTimeLength;
    }

    /* required */
    public String transactTimeAsString()
    {
        return buffer != null ? buffer.getStringWithoutLengthAscii(transactTimeOffset, transactTimeLength) : "";
    }

    /* required */
    public void transactTime(final AsciiSequenceView view)
    {
        view.wrap(buffer, transactTimeOffset, transactTimeLength);
    }

    /* optional */
    @Override
    public DecimalFloat orderQty()
    {
        if (!hasOrderQty)
        {
            throw new IllegalArgumentException("No value for optional field: OrderQty");
        }
        if (buffer != null)
        {
            if (orderQtyLength > 0) { orderQty = buffer.getFloat(orderQty, orderQtyOffset, orderQtyLength); }
        }
        return orderQty;
    }

    @Override
    public boolean hasOrderQty()
    {
        return hasOrderQty;
    }

    /* optional */
    public int orderQtyLength()
    {
        if (!hasOrderQty)
        {
            throw new IllegalArgumentException("No value for optional field: OrderQty");
        }
        return orderQtyLength;
    }

    /* required */
    public char ordType()
    {
        return ordType;
    }

    /* required */
    public OrdType ordTypeAsEnum()
    {
        return OrdType.decode(ordType);
    }

    /* required */
    public DecimalFloat price()
    {
        if (buffer != null)
        {
            if (priceLength > 0) { price = buffer.getFloat(price, priceOffset, priceLength); }
        }
        return price;
    }

    /* required */
    public int priceLength()
    {
        return priceLength;
    }

    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;

        final int end = offset + length;
        int position = offset;

        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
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
                {
                    clOrdIDOffset = valueOffset;
                    clOrdIDLength = valueLength;
                    break;
                }

                case 55:
                {
                    symbolOffset = valueOffset;
                    symbolLength = valueLength;
                    break;
                }

                case 54:
                {
                    side = buffer.getChar(valueOffset);
                    break;
                }

                case 60:
                {
                    transactTimeOffset = valueOffset;
                    transactTimeLength = valueLength;
                    break;
                }

                case 38:
                {
                    hasOrderQty = true;
                    orderQtyOffset = valueOffset;
                    orderQtyLength = valueLength;
                    break;
                }

                case 40:
                {
                    ordType = buffer.getChar(valueOffset);
                    break;
                }

                case 44:
                {
                    priceOffset = valueOffset;
                    priceLength = valueLength;
                    break;
                }

                default:
                {
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    // Unknown or trailer tag: the rest of the message is the trailer
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                }
            }
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }

        position += trailer.decode(buffer, position, end - position);

        return position - offset;
    }

    @Override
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
        side = '\u0001';
    }

    public void resetTransactTime()
    {
    }

    public void resetOrdType()
    {
        ordType = '\u0001';
    }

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

    public void resetOrderQty()
    {
        hasOrderQty = false;
    }


    @Override
    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder appendTo(final StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    @Override
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"NewOrderSingle\",\n");

        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");

        CodecUtil.indent(builder, level);
        builder.append("\"ClOrdID\": ").append('"');
        builder.append(clOrdID(), 0, clOrdIDLength());
        builder.append('"').append(",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Symbol\": ").append('"');
        builder.append(symbol(), 0, symbolLength());
        builder.append('"').append(",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Side\": ").append('"');
        builder.append(side());
        builder.append('"').append(",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"TransactTime\": ").append('"');
        CodecUtil.appendData(builder, transactTime(), transactTimeLength());
        builder.append('"').append(",\n");

        if (hasOrderQty())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"OrderQty\": ").append('"');
            orderQty().appendTo(builder);
            builder.append('"').append(",\n");
        }

        CodecUtil.indent(builder, level);
        builder.append("\"OrdType\": ").append('"');
        builder.append(ordType());
        builder.append('"').append(",\n");

        CodecUtil.indent(builder, level);
        builder.append("\"Price\": ").append('"');
        price().appendTo(builder);
        builder.append('"').append(",\n");

        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public NewOrderSingleEncoder toEncoder(final Encoder encoderBase)
    {
        return toEncoder((NewOrderSingleEncoder)encoderBase);
    }

    public NewOrderSingleEncoder toEncoder(final NewOrderSingleEncoder encoder)
    {
        encoder.reset();
        encoder
            .clOrdID(clOrdID(), 0, clOrdIDLength());

        encoder.instrument()
            .symbol(symbol(), 0, symbolLength());

        encoder
            .side(side());
        encoder
            .transactTimeAsCopy(transactTime(), 0, transactTimeLength());

        if (hasOrderQty())
        {
            encoder.orderQtyData()
                .orderQty(orderQty());
        }

        encoder
            .ordType(ordType());
        encoder
            .price(price());

        return encoder;
    }

}
