package uk.co.brisalin.artio.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.LogoutEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated("uk.co.brisalin.artio")
public class LogoutDecoder
    extends CommonDecoderImpl
    implements MessageDecoder,
    AbstractLogoutDecoder
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields;

    private final IntHashSet unknownFields;

    private final IntHashSet missingRequiredFields;

    public static final long MESSAGE_TYPE = 53L;

    public static final String MESSAGE_TYPE_AS_STRING = "5";

    public LogoutDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        alreadyVisitedFields = new IntHashSet(2);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(0);
        messageFields = new IntHashSet(34);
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
        messageFields.add(58);
        messageFields.add(10);
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        text = new char[1];
        textWrapper = new CharArrayWrapper();
    }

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
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId) ? 2 : 0;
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
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = "5".toCharArray();

    public static final byte[] MESSAGE_TYPE_BYTES = "5".getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields;

    private final TrailerDecoder trailer;

    private final HeaderDecoder header;

    private char[] text;

    private boolean hasText;

    private int textOffset;

    private int textLength;

    private final CharArrayWrapper textWrapper;

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

    public char[] text()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No " + "value for optional field: Text");
        }
        return text;
    }

    public boolean hasText()
    {
        return hasText;
    }

    public int textLength()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No " + "value for optional field: Text");
        }
        return textLength;
    }

    public String textAsString()
    {
        return hasText ? new String(text, 0, textLength) : null;
    }

    public AsciiSequenceView text(final AsciiSequenceView view)
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No " + "value for optional field: Text");
        }
        return view.wrap(buffer, textOffset, textLength);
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
            if (equalsPosition == -1)
            {
                return position;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == -1 || equalsPosition == -1)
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
                case 58:
                    hasText = true;
                    text = buffer.getChars(text, valueOffset, valueLength);
                    textOffset = valueOffset;
                    textLength = valueLength;
                    break;
                default:
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else
                    {
                        if (!trailer.REQUIRED_FIELDS.contains(tag))
                        {
                            unknownFields.add(tag);
                        }
                    }
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                    break;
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
        resetText();
    }

    public void resetText()
    {
        hasText = false;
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
        if (hasText())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"Text\": \"");
            builder.append(text(), 0, textLength());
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
        if (hasText())
        {
            encoder.text(text(), 0, textLength());
        }
        return encoder;
    }
}
