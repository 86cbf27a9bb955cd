package uk.co.brisalin.artio.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.LogoutEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated("uk.co.brisalin.artio")
public class LogoutDecoder implements MessageDecoder, AbstractLogoutDecoder
{
    /**
     * Logout has no required body fields, so the missing-field check can only be satisfied here.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    private int invalidTagId;
    private int rejectReason;

    public LogoutDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        alreadyVisitedFields = new IntHashSet(2);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(0);
        invalidTagId = -1;
        rejectReason = -1;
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
        // The trailer is built first because the header decoder takes it as an argument.
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        // This is a one-element starting array. The array returned by getChars replaces it, so it
        // may grow to fit longer text.
        text = new char[1];
        textWrapper = new CharArrayWrapper();
    }

    @Override
    public boolean validate()
    {
        // A reject reason recorded during decode takes precedence, so validate() returns false
        // without running the later checks.
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        // The checks run in a fixed order: unknown fields, then header, then trailer, then missing
        // required fields. Only the first failure is reported.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // An unknown tag that is listed in Constants.ALL_FIELDS gets reason 2; any other tag
            // gets reason 0.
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

    /**
     * This is the single-character type "5" as its ASCII code, 53.
     */
    public static final long MESSAGE_TYPE = 53L;

    public static final char[] MESSAGE_TYPE_CHARS = LogoutDecoder.MESSAGE_TYPE_AS_STRING.toCharArray();

    public static final String MESSAGE_TYPE_AS_STRING = "5";

    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(34);

    private final TrailerDecoder trailer;

    private final HeaderDecoder header;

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

    private final CharArrayWrapper textWrapper;

    private AsciiBuffer buffer;

    @Override
    public char[] text()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: " + "Text");
        }

        return text;
    }

    @Override
    public boolean hasText()
    {
        return hasText;
    }

    @Override
    public int textLength()
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: " + "Text");
        }

        return textLength;
    }

    @Override
    public String textAsString()
    {
        // This returns null, rather than throwing, when Text is absent.
        return hasText ? new String(text, 0, textLength) : null;
    }

    public void text(final AsciiSequenceView value)
    {
        if (!hasText)
        {
            throw new IllegalArgumentException("No value for optional field: " + "Text");
        }

        // The view points into the buffer from the last decode. The caller must not change that
        // buffer while the view is in use.
        value.wrap(buffer, textOffset, textLength);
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

        // The buffer is kept only so that text(AsciiSequenceView) can wrap the raw bytes.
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
            // An unterminated final field gets reason 5, and the remaining bytes are left to the
            // trailer decoder.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // These checks do not stop decoding, so a later check overwrites an earlier one.
                // For example, a repeated tag with an empty value ends with reason 13, not 4.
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
                // Every parsed tag, including header and trailer tags, counts toward clearing the
                // required set. Here that set is always empty.
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }
            switch (tag)
            {
                case 58: 

                    hasText = true;
                    this.text = buffer.getChars(text, valueOffset, valueLength);
                    this.textOffset = valueOffset;
                    this.textLength = valueLength;
                    break;

                default:
                    // When unknown fields are tolerated, the tag is removed from the visited set,
                    // so a repeated unrecognised tag is not reported as a duplicate.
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
                    // The first trailer tag hands the rest of the input to the trailer decoder.
                    // When unknown fields are rejected, the first unrecognised tag does the same.
                    // The return value is the number of bytes consumed from offset.
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        // The remaining fields are decoded as the trailer
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
            }

            // Move past the SOH terminating this field
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }

        // This runs when the loop ends without meeting a trailer tag. The trailer then decodes
        // whatever is left, which may be nothing.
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

        // Reject state is cleared only when validation is enabled, matching where decode sets it.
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
        // Only the flag is cleared; the char array is kept for reuse.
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
        builder.append("\"MessageName\": \"").append("Logout").append("\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        if (hasText())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"Text\": \"").append(text(), 0, textLength()).append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");

        return builder;
    }

    @Override
    public LogoutEncoder toEncoder(final Encoder encoder)
    {
        // This throws ClassCastException if the encoder is not a LogoutEncoder.
        return toEncoder((LogoutEncoder)encoder);
    }

    public LogoutEncoder toEncoder(final LogoutEncoder encoder)
    {
        // The encoder is reset first so that a Text value from an earlier message is not carried
        // over.
        encoder.reset();
        if (hasText())
        {
            encoder.text(text(), 0, textLength());
        }
        return encoder;
    }
}
