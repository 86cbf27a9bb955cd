/*
 * Decodes a FIX sequence reset from an ASCII buffer into a required new sequence number and an
 * optional gap-fill flag, and checks the message against required, repeated and unknown tags.
 * decode lets the header decoder consume its part, walks the body fields, then gives what is left
 * to the trailer decoder. Problems found along the way go into invalidTagId and rejectReason.
 * validate() is called after decode; it returns a stored problem or runs its header, trailer and
 * missing-field checks in turn. reset clears everything decode and validate set, so one instance
 * can be reused message after message.
 */
package uk.co.brisalin.artio.fixt.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractSequenceResetDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fixt.Constants;
import uk.co.brisalin.artio.fixt.builder.SequenceResetEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@SuppressWarnings("unused")
public class SequenceResetDecoder implements MessageDecoder, AbstractSequenceResetDecoder
{
    /**
     * Each instance has its own set, filled only when codec validation is on. Tag 123, the
     * gap-fill flag, is optional and so is never added; decode copies this set into
     * missingRequiredFields before each message.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(2);

    /**
     * missingRequiredFields starts each decode as a copy of REQUIRED_FIELDS and loses each tag as
     * it is met. alreadyVisitedFields catches a tag met twice. unknownFields keeps tags the body
     * does not handle while unknown-field rejection is enabled.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    /**
     * -1 in both means no problem has been recorded. validate() stops early on any other
     * rejectReason.
     */
    private int invalidTagId;
    private int rejectReason;

    /**
     * 52 is the ASCII code of the single character "4" in MESSAGE_TYPE_AS_STRING.
     */
    public static final long MESSAGE_TYPE = 52L;
    public static final String MESSAGE_TYPE_AS_STRING = "4";

    public SequenceResetDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // NewSeqNo
            REQUIRED_FIELDS.add(36);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(2);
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
        messageFields.add(123);
        messageFields.add(36);
        messageFields.add(93);
        messageFields.add(89);
        messageFields.add(10);

        // The trailer decoder is created first because HeaderDecoder's constructor takes it.
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        // Integer.MIN_VALUE marks newSeqNo as not decoded. The gap-fill flag needs no such marker
        // because hasGapFillFlag starts false.
        newSeqNo = Integer.MIN_VALUE;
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
        // A stored reason is returned straight away, so decode's findings, or an earlier validate
        // result, take priority over the later checks.
        if (rejectReason != -1) return false;
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        // The order is unknown tags, header, trailer, then missing required fields, and the first
        // failure is the one kept. Among several unknown or missing tags, the set's iterator
        // decides which is reported.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // Reason 2 is used for tags found in Constants.ALL_FIELDS, and reason 0 for all
            // others.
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
     * The 68 is only the starting capacity of the set.
     */
    public final IntHashSet messageFields;
    private final TrailerDecoder trailer;
    private final HeaderDecoder header;

    /**
     * gapFillFlag means something only while hasGapFillFlag is true. resetGapFillFlag clears just
     * the has-flag and leaves the old value in place.
     */
    private boolean gapFillFlag;
    private boolean hasGapFillFlag;

    private int newSeqNo;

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

    /**
     * Throws IllegalArgumentException when the field was absent, so callers should check
     * hasGapFillFlag() first.
     */
    @Override
    public boolean gapFillFlag()
    {
        if (!hasGapFillFlag)
        {
            throw new IllegalArgumentException("No value for optional field: GapFillFlag");
        }
        return gapFillFlag;
    }

    @Override
    public boolean hasGapFillFlag()
    {
        return hasGapFillFlag;
    }

    @Override
    public int newSeqNo()
    {
        return newSeqNo;
    }

    /**
     * Returns the number of bytes consumed from offset. Only a field with no closing SOH ends the
     * walk early with a stored reason, and a missing '=' ends it without one.
     */
    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Before each message every required tag counts as missing. invalidTagId and
            // rejectReason are only cleared by reset().
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;
        final int end = offset + length;
        int position = offset;
        // The header decoder reports how many bytes it used, and the body starts at that point.
        position += header.decode(buffer, position, length);
        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // With no '=' left, the trailer is never decoded and the count so far is returned.
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // fields end with SOH
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // Reason 5 is stored and the loop ends, but the trailer decoder still runs on what
                // is left.
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            // Each check overwrites the previous one. A tag that is both repeated and empty is
            // reported with reason 13, not 4.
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
            // Example: after the header ends at p, "36=9<SOH>" gives equalsPosition p+2, tag 36,
            // valueOffset p+3 and endOfField p+4. newSeqNo becomes 9 and position moves on to p+5.
            switch (tag)
            {
                case 123:
                    hasGapFillFlag = true;
                    // getBoolean is given only the start of the value, not endOfField.
                    gapFillFlag = buffer.getBoolean(valueOffset);
                    break;

                case 36:
                    newSeqNo = buffer.getInt(valueOffset, endOfField);
                    break;

                default:
                    // With rejection off, removing the tag from alreadyVisitedFields lets an
                    // unrecognised tag appear more than once without a duplicate reason, and the
                    // field is skipped. With rejection on, tags that are not trailer tags are
                    // noted for validate().
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    // The trailer decoder is handed the bytes from this field's own start, so the
                    // field that ended the body is parsed again as trailer input.
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                    break;
            }
            // Moves just past the SOH, never backwards.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        // Reached after a field with no SOH or when the bytes run out.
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
        // The validation sets and codes are cleared only when codec validation is enabled.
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
     * Clears only the body fields. The header, the trailer and any validation outcome stay as they
     * were.
     */
    public void resetMessage()
    {
        resetGapFillFlag();
        resetNewSeqNo();
    }

    public void resetGapFillFlag()
    {
        hasGapFillFlag = false;
    }

    public void resetNewSeqNo()
    {
        newSeqNo = Integer.MIN_VALUE;
    }

    /**
     * Set by decode to the buffer it was given, and set to null by reset.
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
     * Produces JSON-like text with every value quoted and a comma after the last field. The header
     * is nested one level deeper and the trailer is left out.
     */
    @Override
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"SequenceReset\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        // The GapFillFlag line appears only when the field was decoded, which also keeps the
        // throwing getter from being called.
        if (hasGapFillFlag())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"GapFillFlag\": \"");
            builder.append(gapFillFlag);
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level);
        builder.append("\"NewSeqNo\": \"");
        builder.append(newSeqNo);
        builder.append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public SequenceResetEncoder toEncoder(final Encoder encoder)
    {
        // Throws ClassCastException if given any other kind of encoder.
        return toEncoder((SequenceResetEncoder)encoder);
    }

    public SequenceResetEncoder toEncoder(final SequenceResetEncoder encoder)
    {
        encoder.reset();
        // The flag is copied only when it was decoded, so otherwise the encoder keeps the state
        // its reset left.
        if (hasGapFillFlag())
        {
            encoder.gapFillFlag(gapFillFlag());
        }
        encoder.newSeqNo(newSeqNo());
        return encoder;
    }
}
