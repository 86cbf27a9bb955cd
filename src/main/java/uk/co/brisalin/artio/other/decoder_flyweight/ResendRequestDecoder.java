/*
 * Decodes a resend request body from an AsciiBuffer of tag=value fields, each ended by byte 1. It
 * stores only the offset and length of tags 7 and 16, and parses them to ints when beginSeqNo() or
 * endSeqNo() is called. decode() first lets the HeaderDecoder consume the header, then walks the
 * body fields, then hands the rest to the TrailerDecoder that the header was built with. With
 * validation on, decode records problems in shared fields until validate() turns them, plus header
 * and trailer checks, into one tag and reason. The buffer must stay unchanged until the accessors
 * are read, and reset() clears all of this before the decoder is reused.
 */
package uk.co.brisalin.artio.other.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractResendRequestDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.builder.ResendRequestEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class ResendRequestDecoder implements MessageDecoder, AbstractResendRequestDecoder
{
    /**
     * Tags the body must contain. It is filled only when validation is enabled; otherwise
     * missingRequiredFields is never filled and validate() cannot report a missing field.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(4);

    /**
     * Per-decode validation state: alreadyVisitedFields catches repeated tags, unknownFields
     * gathers tags outside the body's switch, and missingRequiredFields starts as a copy of
     * REQUIRED_FIELDS and loses each tag seen.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    /**
     * A value of -1 in both fields means no problem is recorded; once rejectReason holds anything
     * else, validate() returns false at once.
     */
    private int invalidTagId;
    private int rejectReason;

    /**
     * 50 is the ASCII code of the type character '2', held as a number.
     */
    public static final long MESSAGE_TYPE = 50L;

    public static final String MESSAGE_TYPE_AS_STRING = "2";

    /**
     * Sequence fields start at Integer.MIN_VALUE, the value the accessors return when a tag was
     * absent. The header is given the same trailer instance that this decoder later decodes into.
     */
    public ResendRequestDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(7);
            REQUIRED_FIELDS.add(16);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(4);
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
        messageFields.add(7);
        messageFields.add(16);
        messageFields.add(10);
        trailer = new TrailerDecoder();
        header = new HeaderDecoder((trailer));
        beginSeqNo = Integer.MIN_VALUE;
        endSeqNo = Integer.MIN_VALUE;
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
     * Checks run in a fixed order: a reason stored during decode, then the first unknown tag if
     * unknown-field rejection is on, then the header, the trailer, and last the first
     * still-missing required tag. The first failure fills invalidTagId and rejectReason. Because a
     * stored reason short-circuits everything, reset() is needed between messages.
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
     * Only location is kept during decode and the int is parsed on access; a length of 0 means the
     * tag was not seen.
     */
    private int beginSeqNo;
    private int beginSeqNoOffset;
    private int beginSeqNoLength;
    private int endSeqNo;
    private int endSeqNoOffset;
    private int endSeqNoLength;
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
     * Parses on each call while a buffer is attached and the tag was seen, e.g. value bytes "42"
     * at beginSeqNoOffset give 42. Otherwise it returns the last parsed value, or
     * Integer.MIN_VALUE after a reset.
     */
    public int beginSeqNo()
    {
        if (buffer != null && beginSeqNoLength > 0)
        {
            this.beginSeqNo = buffer.parseIntAscii(beginSeqNoOffset, beginSeqNoLength);
        }
        return beginSeqNo;
    }

    public int beginSeqNoLength()
    {
        return beginSeqNoLength;
    }

    public int endSeqNo()
    {
        if (buffer != null && endSeqNoLength > 0)
        {
            this.endSeqNo = buffer.parseIntAscii(endSeqNoOffset, endSeqNoLength);
        }
        return endSeqNo;
    }

    public int endSeqNoLength()
    {
        return endSeqNoLength;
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
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            // A field with no byte-1 delimiter before end is truncated. Reason 5 is stored and the
            // loop ends, but the trailer still gets the remaining bytes.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                this.rejectReason = 5;
                break;
            }
            // For "7=12" plus byte 1 at position p: equalsPosition is p+1, the tag is 7,
            // valueOffset is p+2, endOfField is p+4 and valueLength is 2.
            final int valueLength = endOfField - valueOffset;
            // Each check overwrites invalidTagId and rejectReason, so when several fields are bad
            // the last one recorded is what validate() reports. Decoding continues either way.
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
                // Only the location is recorded. A repeated tag 7 replaces the earlier offset, so
                // beginSeqNo() parses the last occurrence.
                case 7:
                {
                    beginSeqNoOffset = valueOffset;
                    beginSeqNoLength = valueLength;
                    break;
                }

                case 16:
                {
                    endSeqNoOffset = valueOffset;
                    endSeqNoLength = valueLength;
                    break;
                }

                // With unknown-field rejection on, the tag is logged unless the trailer requires
                // it, and control passes to the trailer in every case. With rejection off, the tag
                // leaves the visited set so that a repeat is not flagged as a duplicate. In that
                // mode only a tag the trailer requires hands over; any other tag is skipped.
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
     * Clears header, trailer and body values, and detaches the buffer so the accessors stop
     * parsing. Validation state is cleared only when validation is enabled, which is the only case
     * in which decode fills it.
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
        resetBeginSeqNo();
        resetEndSeqNo();
    }

    /**
     * A length of 0 makes beginSeqNo() skip parsing and return the sentinel.
     */
    public void resetBeginSeqNo()
    {
        beginSeqNoLength = 0;
        beginSeqNo = Integer.MIN_VALUE;
    }

    public void resetEndSeqNo()
    {
        endSeqNoLength = 0;
        endSeqNo = Integer.MIN_VALUE;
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
     * Writes a JSON-like object in which every value is quoted and the header is nested one level
     * deeper. An absent sequence number prints as Integer.MIN_VALUE.
     */
    public StringBuilder appendTo(final StringBuilder builder, int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"ResendRequest\",\n");
        builder.append("  \"header\": ");
        this.header.appendTo(builder, level + 1);
        builder.append("\n");
        CodecUtil.indent(builder, level);
        builder.append("\"BeginSeqNo\": \"");
        builder.append(this.beginSeqNo());
        builder.append("\",\n");
        CodecUtil.indent(builder, level);
        builder.append("\"EndSeqNo\": \"");
        builder.append(this.endSeqNo());
        builder.append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    /**
     * Throws ClassCastException if the encoder is not a ResendRequestEncoder.
     */
    public ResendRequestEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((ResendRequestEncoder) encoder);
    }

    /**
     * Resets the encoder first so nothing from its previous message remains, then copies both
     * numbers; an absent one is copied as Integer.MIN_VALUE.
     */
    public ResendRequestEncoder toEncoder(final ResendRequestEncoder encoder)
    {
        encoder.reset();

        encoder.beginSeqNo(this.beginSeqNo());

        encoder.endSeqNo(this.endSeqNo());
        return encoder;
    }
}
