/*
 * Decodes a sequence reset body from an AsciiBuffer of tag=value fields, each ended by byte 1. Tag
 * 123 is read into a boolean as soon as it is met, while tag 36 is stored as offset and length and
 * parsed when newSeqNo() is called. decode() lets the HeaderDecoder consume the header, walks the
 * body, and hands the rest to the TrailerDecoder that the header was built with. With validation
 * on, problems found during decode stay in shared fields until validate() reports one of them. The
 * buffer must stay unchanged until newSeqNo() is read, and reset() readies the decoder for the
 * next message.
 */
package uk.co.brisalin.artio.other.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractSequenceResetDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.builder.SequenceResetEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class SequenceResetDecoder implements MessageDecoder, AbstractSequenceResetDecoder
{
    /**
     * Only tag 36 is required, and only while validation is enabled; tag 123 may be absent.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(2);

    /**
     * Per-decode validation state: alreadyVisitedFields catches repeated tags, unknownFields
     * gathers tags outside the body's switch, and missingRequiredFields starts as a copy of
     * REQUIRED_FIELDS and loses each tag seen.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    private int invalidTagId;
    private int rejectReason;

    /**
     * 52 is the ASCII code of the type character '4', held as a number.
     */
    public static final long MESSAGE_TYPE = 52L;

    public static final String MESSAGE_TYPE_AS_STRING = "4";

    /**
     * newSeqNo starts at Integer.MIN_VALUE, which its accessor returns when tag 36 is absent. The
     * header shares this decoder's trailer instance.
     */
    public SequenceResetDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(36);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(2);
        invalidTagId = -1;
        rejectReason = -1;
        messageFields = new IntHashSet(38);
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
        messageFields.add(123);
        messageFields.add(36);
        messageFields.add(10);
        trailer = new TrailerDecoder();
        header = new HeaderDecoder((trailer));
        newSeqNo = Integer.MIN_VALUE;
    }

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    /**
     * Checks a reason stored during decode, then the first unknown tag if rejection is on, then
     * the header, the trailer and any missing required tag. The first failure fills invalidTagId
     * and rejectReason, and a stored reason keeps this returning false until reset().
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
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId) ? 2 : 0;
            return false;
        }
        if (!this.header.validate())
        {
            invalidTagId = header.invalidTagId();
            rejectReason = this.header.rejectReason();
            return false;
        }

        if (!this.trailer.validate())
        {
            invalidTagId = trailer.invalidTagId();
            rejectReason = this.trailer.rejectReason();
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

    /**
     * Every tag this message type may carry across header, body and trailer; nothing in this class
     * reads it.
     */
    public final IntHashSet messageFields;

    private final TrailerDecoder trailer;
    private final HeaderDecoder header;

    /**
     * hasGapFillFlag records whether tag 123 arrived. gapFillFlag alone cannot show this, because
     * false is a valid value and a reset leaves it untouched.
     */
    private boolean gapFillFlag;
    private boolean hasGapFillFlag;
    private int newSeqNo;
    private int newSeqNoOffset;
    private int newSeqNoLength;
    private AsciiBuffer buffer;

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

    /**
     * When tag 123 was absent this throws instead of returning a default, so callers check
     * hasGapFillFlag() first.
     */
    public boolean gapFillFlag()
    {
        if (!hasGapFillFlag)
        {
            throw new IllegalArgumentException("No value for optional field: GapFillFlag");
        }
        return gapFillFlag;
    }

    public boolean hasGapFillFlag()
    {
        return hasGapFillFlag;
    }

    /**
     * Parses on each call while a buffer is attached and tag 36 was seen, e.g. value bytes "7"
     * give 7. Otherwise it returns the last parsed value, or Integer.MIN_VALUE after a reset.
     */
    public int newSeqNo()
    {
        if (buffer != null && newSeqNoLength > 0)
        {
            this.newSeqNo = buffer.parseIntAscii(newSeqNoOffset, newSeqNoLength);
        }
        return newSeqNo;
    }

    public int newSeqNoLength()
    {
        return newSeqNoLength;
    }

    /**
     * Returns the number of bytes consumed from offset. The header is decoded first, then body
     * fields until the default branch passes control to the trailer or the input runs out.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int position = offset;
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            this.missingRequiredFields.copy(REQUIRED_FIELDS);
            this.alreadyVisitedFields.clear();
        }
        this.buffer = buffer;
        final int end = offset + length;
        position += this.header.decode(buffer, position, length);
        while (position < end)
        {
            // If no '=' is left there is no complete field, so this returns without decoding a
            // trailer.
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // A field with no byte-1 delimiter before end stores reason 5 and ends the loop, but
            // the trailer still gets the remaining bytes.
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                this.rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            // Each check overwrites the previous tag and reason, so with several bad fields the
            // last one recorded is reported. Decoding continues either way.
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                if( tag <= 0)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 0;
                }
                else if (valueLength == 0)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 4;
                }
                if (!alreadyVisitedFields.add(tag))
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 13;
                }
                // A required tag counts as present even if it is also flagged as a duplicate.
                this.missingRequiredFields.remove(tag);
                seenFieldCount++;
            }
            switch (tag)
            {
                // This value is read immediately, so unlike newSeqNo it does not depend on the
                // buffer afterwards.
                case 123:
                {
                    this.hasGapFillFlag = true;
                    gapFillFlag = buffer.getBoolean(valueOffset);
                    break;
                }

                // Only the location is kept; a repeated tag 36 replaces the earlier one.
                case 36:
                {
                    newSeqNoOffset = valueOffset;
                    newSeqNoLength = valueLength;
                    break;
                }

                // With rejection on, the tag is logged unless the trailer requires it, and control
                // always passes to the trailer. With rejection off, the tag leaves the visited set
                // so that repeats are not flagged as duplicates. In that mode only a
                // trailer-required tag hands over, and any other tag is skipped.
                default:
                {
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        if (!this.trailer.REQUIRED_FIELDS.contains(tag))
                        {
                            unknownFields.add(tag);
                        }
                    }
                    else
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !this.trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        break;
                    }
                    // Field not in the message body: hand the rest over to the trailer
                    position += this.trailer.decode(buffer, position, end - position);
                    return position - offset;
                }
            }
            // Moves past the byte-1 delimiter to the first byte of the next field.
            if (position < (endOfField + 1))
            {
                position = (endOfField + 1);
            }
        }
        // Reached when the body runs to end or a truncated field stopped the loop.
        position += this.trailer.decode(buffer, position, end - position);
        return position - offset;
    }

    /**
     * Clears header, trailer and body values and detaches the buffer. Validation state is cleared
     * only when validation is enabled, which is the only case in which decode fills it.
     */
    public void reset()
    {
        this.header.reset();
        this.trailer.reset();
        resetMessage();
        this.buffer = null;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            invalidTagId = -1;
            rejectReason = -1;
            this.missingRequiredFields.clear();
            this.unknownFields.clear();
            this.alreadyVisitedFields.clear();
        }
    }

    public void resetMessage()
    {
        resetGapFillFlag();
        resetNewSeqNo();
    }

    /**
     * Only the presence flag is cleared: the old boolean stays, but gapFillFlag() now throws.
     */
    public void resetGapFillFlag()
    {
        hasGapFillFlag = false;
    }

    /**
     * A length of 0 makes newSeqNo() skip parsing and return the sentinel.
     */
    public void resetNewSeqNo()
    {
        newSeqNoLength = 0;
        newSeqNo = Integer.MIN_VALUE;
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
     * GapFillFlag is written only when present, because its accessor would throw otherwise. An
     * absent NewSeqNo prints as Integer.MIN_VALUE.
     */
    public StringBuilder appendTo(final StringBuilder builder, int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"SequenceReset\",\n");
        builder.append("  \"header\": ");
        this.header.appendTo(builder, level + 1);
        builder.append("\n");
        if (this.hasGapFillFlag())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"GapFillFlag\": \"");
            builder.append(this.gapFillFlag());
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level);
        builder.append("\"NewSeqNo\": \"");
        builder.append(this.newSeqNo());
        builder.append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    /**
     * Throws ClassCastException if the encoder is not a SequenceResetEncoder.
     */
    public SequenceResetEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((SequenceResetEncoder) encoder);
    }

    /**
     * Resets the encoder, then copies GapFillFlag only if it was received, so the encoder is never
     * given a value that never arrived. NewSeqNo is always copied, as Integer.MIN_VALUE when
     * absent.
     */
    public SequenceResetEncoder toEncoder(final SequenceResetEncoder encoder)
    {
        encoder.reset();
        if (this.hasGapFillFlag())
        {
            encoder.gapFillFlag(this.gapFillFlag());
        }

        encoder.newSeqNo(this.newSeqNo());
        return encoder;
    }
}
