package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.LogoutEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractLogoutDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Decode records offsets into the caller's buffer instead of copying, so accessors depend on that
 * buffer still holding the message.
 */
@Generated("uk.co.brisalin.artio")
public class LogoutDecoder implements MessageDecoder, AbstractLogoutDecoder
{
    // REQUIRED FIELD VALIDATION //
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields = new IntHashSet(2);

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(0);

    private int invalidTagId = -1;
    private int rejectReason = -1;

    // END REQUIRED FIELD VALIDATION //

    public static final long MESSAGE_TYPE = 53;
    /**
     * MESSAGE_TYPE above is the ASCII code of this string: '5' is 53.
     */
    public static final String MESSAGE_TYPE_AS_STRING = "5";

    /**
     * Checks run in a fixed order and the first failure sets invalidTagId and rejectReason. A
     * reason latched during decode wins over all of them and makes every call return false until
     * reset.
     */
    @Override
    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Only the first tag the set's iterator yields is reported: reason 2 if
        // Constants.ALL_FIELDS knows it, else 0.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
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

        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(34);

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
        messageFields.add(58);
        messageFields.add(10);
    }

    public LogoutDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        text = new char[1];
    }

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

    private char[] text;
    private boolean hasText;
    private int textOffset;
    private int textLength;
    private final CharArrayWrapper textWrapper = new CharArrayWrapper();

    @Override
    public char[] text()
    {
        // An absent Text throws here, whereas textAsString returns null.
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        if (buffer != null)
        {
            // Copies only a non-empty value. The array held afterwards can be longer than the
            // value, so bound reads by textLength().
            if (textLength > 0)
            {
                this.text = buffer.getChars(this.text, textOffset, textLength);
            }
        }
        return this.text;
    }

    @Override
    public boolean hasText()
    {
        return this.hasText;
    }

    @Override
    public int textLength()
    {
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        return textLength;
    }

    @Override
    public String textAsString()
    {
        return hasText ? buffer.getStringWithoutLengthAscii(textOffset, textLength) : null;
    }

    public void text(final AsciiSequenceView string)
    {
        if (!this.hasText)
        {
            throw new IllegalArgumentException("No value for optional field: Text");
        }
        string.wrap(buffer, textOffset, textLength);
    }

    private AsciiBuffer buffer;

    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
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
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // There is more to decode, but we've run out of data.
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;

            // Byte 1 ends a field. A value with no terminator before end sets reason 5 and leaves
            // the loop, and the trailer decodes from here.
            final int endOfField = buffer.scan(valueOffset, end, (byte) 1);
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
                // The duplicate check runs even after reason 0 or 4 was set, and each later
                // failure overwrites earlier ones, so the last problem in the message is the one
                // reported.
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
                // Tag 58 carries Text. Only its position is kept, and the characters are copied on
                // access.
                case 58:
                    this.hasText = true;
                    this.textOffset = valueOffset;
    this.textLength = valueLength;
                    break;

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
                        // With unknown fields allowed, the tag is forgotten, so a repeated unknown
                        // tag is not reported as a duplicate.
                        alreadyVisitedFields.remove(tag);
                    }

                    // If rejectUnknownField disabled, we don't want to abort on an unknown field
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                       break;
                    }

                    // The position still points at the start of this field, so the trailer decoder
                    // reads this tag itself; nothing after it is read by this loop.
                    position += trailer.decode(buffer, position, end - position);

                    // Abort processing at a trailer field, or at an unknown field when those are rejected.
                    return position - offset;
            }

            // ensure we consume the entire field, no early messageTermination.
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

        // Validation state is cleared only when validation is enabled, the same condition under
        // which decode fills it.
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
        // Text accessor checks hasText first.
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
            builder.append("\"Text\": \"");
            builder.append(text(), 0, textLength());
            builder.append("\",\n");
        }

        CodecUtil.indent(builder, level - 1);
        builder .append("}");

        return builder;
    }

    @Override
    public LogoutEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((LogoutEncoder)encoder);
    }

    public LogoutEncoder toEncoder(final LogoutEncoder encoder)
    {
        // Reset first so values from the encoder's earlier use don't carry over.
        encoder.reset();

        if (this.hasText)
        {
            encoder.text(text(), 0, textLength());
        }

        return encoder;
    }

}
