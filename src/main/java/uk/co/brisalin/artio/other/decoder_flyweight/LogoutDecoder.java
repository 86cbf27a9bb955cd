package uk.co.brisalin.artio.other.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractLogoutDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.builder.LogoutEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Decoder for FIX message Logout (MsgType=5)
 */
@Generated("uk.co.brisalin.artio")
public class LogoutDecoder
    implements
        MessageDecoder,
        AbstractLogoutDecoder
{

    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields = new IntHashSet(2);
    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(0);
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
        // A reason set during decode wins, and its invalidTagId is kept as recorded.
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Unknown tags are reported before header, trailer and missing-field errors. The reason is
        // 2 when the tag is in Constants.ALL_FIELDS and 0 otherwise.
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
        // Missing required fields are checked last. REQUIRED_FIELDS is created empty here.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = LogoutDecoder.MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = LogoutDecoder.MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);
    /**
     * 53 is the ASCII code of '5', the message type as a number.
     */
    public static final long MESSAGE_TYPE = 53L;
    public static final String MESSAGE_TYPE_AS_STRING = "5";

    public final IntHashSet messageFields;

    {
        messageFields = new IntHashSet(36);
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
        messageFields.add(58);
        messageFields.add(10);
    }

    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(this.trailer);
    private char[] text = new char[1];
    private boolean hasText;
    private int textOffset;
    private int textLength;
    private AsciiBuffer buffer;
    private final CharArrayWrapper textWrapper = new CharArrayWrapper();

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

    /* optional */
    @Override
    public char[] text()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        // After reset() the buffer is null, so the array filled by the last call comes back
        // unchanged.
        if (buffer != null)
        {
            if (textLength > 0)
            {
                // Copies from the wrapped buffer on each call. The returned array may be longer
                // than the value, so callers must bound reads by textLength().
                text = buffer.getChars(text, textOffset, textLength);
            }
        }
        return text;
    }

    @Override
    public boolean hasText()
    {
        return hasText;
    }

    /* optional */
    @Override
    public int textLength()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        return textLength;
    }

    /* optional */
    @Override
    public String textAsString()
    {
        if (hasText)
        {
            // Unlike text() and textLength(), an absent Text gives null here rather than an
            // exception.
            return buffer.getStringWithoutLengthAscii(textOffset, textLength);
        }
        return null;
    }

    /* optional */
    public void text(final AsciiSequenceView view)
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        view.wrap(buffer, textOffset, textLength);
    }

    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Refilled on every decode so each message starts with every required tag still
            // missing.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;

        final int end = offset + length;
        int position = offset;

        // The header is decoded first, and the bytes it consumed move the body scan past it.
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
                // A value with no closing SOH stops the loop with reason 5, and the trailer is
                // still decoded from the current position.
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // Later checks overwrite earlier ones: a duplicate tag with an empty value ends
                // with reason 13, and a later bad field replaces an earlier field's tag and
                // reason.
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
                {
                    hasText = true;
                    textOffset = valueOffset;
                    textLength = valueLength;
                    break;
                }

                default:
                {
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        // With unknown fields accepted, the tag is dropped from the visited set so
                        // that a repeated unknown tag is never flagged as a duplicate (reason 13).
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
            // Skips the SOH delimiter to the start of the next tag. For "58=Bye" plus SOH at
            // offset 0, the value is at 3 with length 3, the SOH is at 6, and the next tag starts
            // at 7.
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
        // Reject state and field sets are cleared only when codec validation is on.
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
        // Only the flag is cleared. The stale offset and length stay unreachable because every
        // throwing accessor checks hasText first.
        hasText = false;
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
        builder.append("\"MessageName\": \"Logout\",\n");

        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");

        if (hasText())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"Text\": ").append('"');
            builder.append(text(), 0, textLength());
            builder.append('"').append(",\n");
        }

        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public LogoutEncoder toEncoder(final Encoder encoderBase)
    {
        return toEncoder((LogoutEncoder)encoderBase);
    }

    public LogoutEncoder toEncoder(final LogoutEncoder encoder)
    {
        // Resetting first keeps values from an earlier use of the encoder out of the copy.
        encoder.reset();
        if (hasText())
        {
            encoder.text(text(), 0, textLength());
        }

        return encoder;
    }

}
