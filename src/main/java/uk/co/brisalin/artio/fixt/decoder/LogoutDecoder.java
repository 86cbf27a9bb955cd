package uk.co.brisalin.artio.fixt.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractLogoutDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fixt.Constants;
import uk.co.brisalin.artio.fixt.SessionStatus;
import uk.co.brisalin.artio.fixt.builder.LogoutEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated("uk.co.brisalin.artio")
@SuppressWarnings("unused")
public class LogoutDecoder
    extends CommonDecoderImpl implements MessageDecoder, AbstractLogoutDecoder
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = this.missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = this.unknownFields.iterator();
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
        {
            if (unknownFieldsIterator.hasNext())
            {
                this.invalidTagId = unknownFieldsIterator.nextValue();
                this.rejectReason = Constants.ALL_FIELDS.contains(this.invalidTagId) ? 2 : 0;
                return false;
            }
        }
        if (!this.header.validate())
        {
            this.invalidTagId = header.invalidTagId();
            this.rejectReason = header.rejectReason();
            return false;
        }
        if (!this.trailer.validate())
        {
            this.invalidTagId = trailer.invalidTagId();
            this.rejectReason = trailer.rejectReason();
            return false;
        }
        if (missingFieldsIterator.hasNext())
        {
            this.invalidTagId = missingFieldsIterator.nextValue();
            this.rejectReason = 1;
            return false;
        }
        if (this.hasSessionStatus &&
            RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED &&
            !SessionStatus.isValid(sessionStatus()))
        {
            this.invalidTagId = 1409;
            this.rejectReason = 5;
            return false;
        }
        return true;
    }

    public static final long MESSAGE_TYPE = 53;

    public static final String MESSAGE_TYPE_AS_STRING = "5";

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();

    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(72);

    private final IntHashSet alreadyVisitedFields = new IntHashSet(8);

    private final IntHashSet unknownFields = new IntHashSet(10);

    private final IntHashSet missingRequiredFields = new IntHashSet(0);

    private final TrailerDecoder trailer;

    private final HeaderDecoder header;

    public HeaderDecoder header()
    {
        return header;
    }

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    private int sessionStatus = Integer.MIN_VALUE;

    private boolean hasSessionStatus;

    private final CharArrayWrapper sessionStatusWrapper = new CharArrayWrapper();

    private char[] text = new char[1];

    private boolean hasText;

    private int textOffset;

    private int textLength;

    private final CharArrayWrapper textWrapper = new CharArrayWrapper();

    private int encodedTextLen = Integer.MIN_VALUE;

    private boolean hasEncodedTextLen;

    private byte[] encodedText = new byte[1];

    private boolean hasEncodedText;



    public int sessionStatus()
    {
        if (!this.hasSessionStatus)
        {
            throw new IllegalArgumentException("No value for optional field: SessionStatus");
        }
        return sessionStatus;
    }

    public boolean hasSessionStatus()
    {
        return hasSessionStatus;
    }
    public SessionStatus sessionStatusAsEnum()
    {
        if (!this.hasSessionStatus)
        {
            return SessionStatus.NULL_VAL;
        }
        return SessionStatus.decode(this.sessionStatus);
    }

    public char[] text()
    {
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        return text;
    }

    public boolean hasText()
    {
        return hasText;
    }

    public int textLength()
    {
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        return textLength;
    }

    public String textAsString()
    {
        return this.hasText ? new String(text, 0, textLength) : null;
    }

    public AsciiSequenceView text(final AsciiSequenceView view)
    {
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        return view.wrap(this.buffer, textOffset, textLength);
    }

    public int encodedTextLen()
    {
        if (!this.hasEncodedTextLen)
        {
            throw new IllegalArgumentException("No value for optional field: EncodedTextLen");
        }
        return encodedTextLen;
    }

    public boolean hasEncodedTextLen()
    {
        return hasEncodedTextLen;
    }

    public byte[] encodedText()
    {
        if (!this.hasEncodedText)
        {
            throw new IllegalArgumentException("No value for optional field: EncodedText");
        }
        return encodedText;
    }

    public boolean hasEncodedText()
    {
        return hasEncodedText;
    }

    public LogoutDecoder()
    {
        messageFields.add(8);
        messageFields.add(9);
        messageFields.add(35);
        messageFields.add(1128);
        messageFields.add(1156);
        messageFields.add(1129);
        messageFields.add(49);
        messageFields.add(56);
        messageFields.add(115);
        messageFields.add(128);
        messageFields.add(90);
        messageFields.add(91);
        messageFields.add(34);
        messageFields.add(50);
        messageFields.add(142);
        messageFields.add(57);
        messageFields.add(143);
        messageFields.add(116);
        messageFields.add(144);
        messageFields.add(129);
        messageFields.add(145);
        messageFields.add(43);
        messageFields.add(97);
        messageFields.add(52);
        messageFields.add(122);
        messageFields.add(212);
        messageFields.add(213);
        messageFields.add(347);
        messageFields.add(369);
        messageFields.add(1409);
        messageFields.add(58);
        messageFields.add(354);
        messageFields.add(355);
        messageFields.add(93);
        messageFields.add(89);
        messageFields.add(10);
        this.trailer = new TrailerDecoder();
        this.header = new HeaderDecoder(this.trailer);
    }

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
            int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                this.rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                if (tag <= 0)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 0;
                }
                else
                {
                    if (valueLength == 0)
                    {
                        this.invalidTagId = tag;
                        this.rejectReason = 4;
                    }
                }
                if (alreadyVisitedFields.add(tag) == false)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }

            switch (tag)
            {
                case 1409:
                    this.hasSessionStatus = true;
                    this.sessionStatus = getInt(buffer, valueOffset, endOfField, 1409, Validation.CODEC_VALIDATION_ENABLED);
                    break;

                case 58:
                    this.hasText = true;
                    this.text = buffer.getChars(text, valueOffset, valueLength);
                    this.textOffset = valueOffset;
                    this.textLength = valueLength;
                    break;

                case 354:
                    this.hasEncodedTextLen = true;
                    this.encodedTextLen = getInt(buffer, valueOffset, endOfField, 354, Validation.CODEC_VALIDATION_ENABLED);
                    break;

                case 355:
                    if (!this.hasEncodedTextLen || encodedTextLen < 0 || encodedTextLen > end - valueOffset)
                    {
                        this.invalidTagId = tag;
                        this.rejectReason = 5;
                        break;
                    }
                    this.hasEncodedText = true;
                    this.encodedText = buffer.getBytes(encodedText, valueOffset, encodedTextLen);
                    endOfField = valueOffset + encodedTextLen;
                    break;

                default:
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!this.trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || this.trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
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
        resetSessionStatus();
        resetText();
        resetEncodedTextLen();
        resetEncodedText();
    }

    public void resetSessionStatus()
    {
        this.hasSessionStatus = false;
    }

    public void resetText()
    {
        this.hasText = false;
    }

    public void resetEncodedTextLen()
    {
        this.hasEncodedTextLen = false;
    }

    public void resetEncodedText()
    {
        this.hasEncodedText = false;
    }

    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"Logout\",\n");

        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        if (hasSessionStatus())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"SessionStatus\": ").append('"').append(sessionStatus).append("\",\n");
        }
        if (hasText())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"Text\": ").append('"').append(text(), 0, textLength()).append("\",\n");
        }
        if (hasEncodedTextLen())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"EncodedTextLen\": ").append('"').append(encodedTextLen).append("\",\n");
        }
        if (hasEncodedText())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"EncodedText\": ").append('"');
            CodecUtil.appendData(builder, encodedText, encodedTextLen);
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    public LogoutEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((LogoutEncoder)encoder);
    }

    public LogoutEncoder toEncoder(final LogoutEncoder encoder)
    {
        encoder.reset();
        if (this.hasSessionStatus())
        {
            encoder.sessionStatus(this.sessionStatus());
        }
        if (this.hasText())
        {
            encoder.text(this.text(), 0, this.textLength());
        }
        if (this.hasEncodedTextLen())
        {
            encoder.encodedTextLen(this.encodedTextLen());
        }
        if (this.hasEncodedText())
        {
            encoder.encodedTextAsCopy(this.encodedText(), 0, this.encodedTextLen());
            encoder.encodedTextLen(this.encodedTextLen());
        }
        return encoder;
    }
}
