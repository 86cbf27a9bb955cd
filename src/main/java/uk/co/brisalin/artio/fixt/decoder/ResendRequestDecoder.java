/*
 * Decodes a FIX resend request from an ASCII buffer into two int fields, a begin and an end
 * sequence number, and checks the message against required, repeated and unknown tags. decode runs
 * the header decoder first and then walks the body one field at a time. It then gives the rest of
 * the bytes to the trailer decoder. Problems are stored in invalidTagId and rejectReason instead
 * of stopping the decode. validate() is called after decode and reports either the stored problem
 * or the result of its header, trailer and missing-field checks. reset clears the header, trailer,
 * field values and, when validation is on, the bookkeeping sets, so one instance can decode
 * message after message.
 */
package uk.co.brisalin.artio.fixt.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractResendRequestDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fixt.Constants;
import uk.co.brisalin.artio.fixt.builder.ResendRequestEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class ResendRequestDecoder implements MessageDecoder, AbstractResendRequestDecoder
{
    /**
     * Each instance has its own set, filled only when codec validation is enabled. decode copies
     * it into missingRequiredFields on every call, so when the set is empty no required-field
     * check takes place.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(4);

    /**
     * alreadyVisitedFields catches a tag seen twice in one decode. unknownFields gathers tags the
     * body does not handle, when unknown-field rejection is on. missingRequiredFields starts as a
     * copy of REQUIRED_FIELDS and loses each tag as it is seen.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    /**
     * Both use -1 to mean that no problem has been recorded, and validate() tests rejectReason
     * against -1.
     */
    private int invalidTagId;
    private int rejectReason;

    /**
     * 50 is the ASCII code of the single character "2" in MESSAGE_TYPE_AS_STRING, so the number
     * and the string name the same type.
     */
    public static final long MESSAGE_TYPE = 50L;
    public static final String MESSAGE_TYPE_AS_STRING = "2";

    public ResendRequestDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // BeginSeqNo, EndSeqNo
            REQUIRED_FIELDS.add(7);
            REQUIRED_FIELDS.add(16);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(4);
        invalidTagId = -1;
        rejectReason = -1;
        // header, body and trailer tags of this message
        messageFields = new IntHashSet(68);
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
        messageFields.add(7);
        messageFields.add(16);
        messageFields.add(93);
        messageFields.add(89);
        messageFields.add(10);

        // The trailer must exist first because the HeaderDecoder constructor is given it.
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        // Integer.MIN_VALUE marks a sequence number that has not been decoded. These fields have
        // no has-flag, so a caller can only detect absence by this value.
        beginSeqNo = Integer.MIN_VALUE;
        endSeqNo = Integer.MIN_VALUE;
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

    @Override
    public boolean validate()
    {
        // A reason already stored by decode, or by an earlier validate call, is returned at once.
        // Calling validate twice therefore gives false again without running the checks again.
        if (rejectReason != -1) return false;
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        // The checks run in a fixed order: unknown tags, header, trailer, then missing required
        // fields. Only the first failure is stored. When several tags are unknown or missing, the
        // one reported is whichever the set's iterator yields first.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // A tag listed in Constants.ALL_FIELDS gets reason 2, and any other tag gets reason 0.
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

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);
    /**
     * The 68 given to IntHashSet is only an initial capacity, not a limit on how many tags may be
     * listed.
     */
    public final IntHashSet messageFields;
    private final TrailerDecoder trailer;
    private final HeaderDecoder header;

    private int beginSeqNo;

    private int endSeqNo;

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

    @Override
    public int beginSeqNo()
    {
        return beginSeqNo;
    }

    @Override
    public int endSeqNo()
    {
        return endSeqNo;
    }

    /**
     * Returns how many bytes were consumed, counted from offset. Values are parsed straight out of
     * the buffer, and no validation failure stops the walk except a missing SOH.
     */
    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Every required tag counts as missing until it is seen. invalidTagId and rejectReason
            // are not cleared here, only in reset().
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;
        final int end = offset + length;
        int position = offset;
        // The header decoder consumes the standard header and returns its byte count, and body
        // parsing starts right after it.
        position += header.decode(buffer, position, length);
        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // Without an '=' the remaining bytes are not a field. Decoding stops here, the
                // trailer is not decoded, and only the bytes consumed so far are counted.
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // fields end with SOH
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // A value with no closing SOH stores reason 5 and leaves the loop, so the trailer
                // decoder still receives the remaining bytes.
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            // Later checks on the same field overwrite earlier ones. A repeated tag with an empty
            // value therefore ends with reason 13, not 4.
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
            // Example: the header ends at position p and "7=5<SOH>" follows. equalsPosition is
            // p+1, tag is 7, valueOffset is p+2 and endOfField is p+3. beginSeqNo becomes 5 and
            // position moves to p+4.
            switch (tag)
            {
                case 7:
                    beginSeqNo = buffer.getInt(valueOffset, endOfField);
                    break;

                case 16:
                    endSeqNo = buffer.getInt(valueOffset, endOfField);
                    break;

                default:
                    // With rejection off, the tag is taken back out of alreadyVisitedFields so a
                    // repeated unrecognised tag is not flagged as a duplicate, and the field is
                    // skipped. With rejection on, a tag outside trailer.REQUIRED_FIELDS is stored
                    // for validate().
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    // When rejection is on, or the tag belongs to the trailer, body parsing ends
                    // here. The trailer decoder gets everything from the start of this field
                    // (position, not endOfField) so it can parse that field itself.
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                    break;
            }
            // Steps past the SOH. The guard keeps position from ever moving backwards.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        // This is reached when the loop runs out of bytes or breaks on a field with no SOH.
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
        // The validation bookkeeping is cleared only when codec validation is enabled.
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
     * Restores only the body fields to their Integer.MIN_VALUE markers. Header, trailer and
     * validation state are left alone.
     */
    public void resetMessage()
    {
        resetBeginSeqNo();
        resetEndSeqNo();
    }

    public void resetBeginSeqNo()
    {
        beginSeqNo = Integer.MIN_VALUE;
    }

    public void resetEndSeqNo()
    {
        endSeqNo = Integer.MIN_VALUE;
    }

    /**
     * Holds the buffer given to the last decode, and reset sets it back to null.
     */
    private AsciiBuffer buffer;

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

    /**
     * Builds JSON-like text in which every value, numbers included, is quoted as a string. The
     * header is nested one level deeper, the trailer is not printed, and a comma follows the last
     * field.
     */
    @Override
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"ResendRequest\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        CodecUtil.indent(builder, level);
        builder.append("\"BeginSeqNo\": \"");
        builder.append(beginSeqNo);
        builder.append("\",\n");
        CodecUtil.indent(builder, level);
        builder.append("\"EndSeqNo\": \"");
        builder.append(endSeqNo);
        builder.append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public ResendRequestEncoder toEncoder(final Encoder encoder)
    {
        // The cast throws ClassCastException if the encoder is not a ResendRequestEncoder.
        return toEncoder((ResendRequestEncoder)encoder);
    }

    public ResendRequestEncoder toEncoder(final ResendRequestEncoder encoder)
    {
        // Resetting first removes values left from earlier use. Sequence numbers that were never
        // decoded are copied as Integer.MIN_VALUE.
        encoder.reset();
        encoder.beginSeqNo(beginSeqNo());
        encoder.endSeqNo(endSeqNo());
        return encoder;
    }
}
