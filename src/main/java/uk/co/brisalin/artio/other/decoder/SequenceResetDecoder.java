/*
 * Parses a sequence-reset message of type "4" from an ASCII buffer into an optional boolean
 * GapFillFlag(123) and a required int NewSeqNo(36). The leading and closing fields go to an owned
 * HeaderDecoder and TrailerDecoder. decode scans SOH-ended tag=value pairs, stores the values it
 * knows and, when validation is enabled, records a problem tag and reject code. validate reports
 * that code, then unknown tags, header, trailer and missing fields, in that order. GapFillFlag
 * keeps a separate presence flag, which appendTo, toEncoder and the accessor all consult. Reject
 * state survives decode, so reset must be called between messages.
 */
package uk.co.brisalin.artio.other.decoder;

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

public class SequenceResetDecoder implements MessageDecoder, AbstractSequenceResetDecoder
{
    /**
     * Only NewSeqNo(36) is required, and only while validation is enabled; GapFillFlag may be
     * absent.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(2);

    /**
     * Per-message scratch sets for duplicate detection, unknown tags and required tags not yet
     * seen. missingRequiredFields is refilled from REQUIRED_FIELDS at the start of each decode.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(36);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(2);
    }

    public int invalidTagId()
    {
        return invalidTagId;
    }

    /**
     * -1 means no problem has been recorded; reset() restores it.
     */
    private int invalidTagId = -1;

    public int rejectReason()
    {
        return rejectReason;
    }

    private int rejectReason = -1;


    public boolean validate()
    {
        // A reason set during decode, such as code 5 for a missing SOH, is returned before any
        // other check runs.
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Only the first unknown tag from the iterator is reported: code 2 if Constants.ALL_FIELDS
        // contains it, else 0.
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            rejectReason = Constants.ALL_FIELDS.contains(invalidTagId)
                ? 2
                : 0;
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

        // With NewSeqNo absent, this reports tag 36 with code 1.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }

        return true;
    }


    public static final char[] MESSAGE_TYPE_CHARS = SequenceResetDecoder.MESSAGE_TYPE_AS_STRING.toCharArray();
    /**
     * The ASCII code of the type character: '4' is 52.
     */
    public static final long MESSAGE_TYPE = 52L;
    public static final String MESSAGE_TYPE_AS_STRING = "4";
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields;

    {
        // Every tag the message may carry: the tags listed before 123, then 123 and 36, then 10.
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
    }

    /**
     * Must stay above header, whose constructor takes this trailer; initializers run in
     * declaration order.
     */
    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(trailer);

    /*  GapFillFlag(123) - boolean */
    private boolean gapFillFlag;
    /**
     * Presence flag for gapFillFlag. The boolean alone cannot tell false from absent.
     */
    private boolean hasGapFillFlag;

    /*  NewSeqNo(36) - int */
    private int newSeqNo = Integer.MIN_VALUE;

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

     /*  GapFillFlag(123) - boolean */
    public boolean gapFillFlag()
    {
        // Throws rather than returning a default when the field was not in the message; check
        // hasGapFillFlag() first.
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

    /*  NewSeqNo(36) - int */
    public int newSeqNo()
    {
        return newSeqNo;
    }

    private AsciiBuffer buffer;

    /**
     * Returns the bytes consumed from offset. Example: for 36=7<SOH> at position p, '=' is at p+2,
     * the value starts at p+3 and SOH is at p+4. newSeqNo becomes 7 and the next tag starts at
     * p+5.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Tracking sets are refreshed per message, but invalidTagId and rejectReason are not;
            // they are cleared only by reset().
            this.missingRequiredFields.copy(REQUIRED_FIELDS);
            this.alreadyVisitedFields.clear();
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
                // No '=' remains, so decode returns at once and the trailer decoder is skipped.
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            // fields are terminated by the SOH (0x01) byte
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            // A value without a closing SOH sets code 5. The loop ends, but the trailer decoder is
            // still called.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // Code 0 for a non-positive tag, 4 for an empty value, 13 for a repeated tag. Each
                // later problem overwrites the recorded pair.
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
                case 123:
                {
                    // Only the byte at valueOffset is passed to getBoolean; the field's end is
                    // not.
                    this.hasGapFillFlag = true;

                    this.gapFillFlag = buffer.getBoolean(valueOffset);

                    break;
                }
                case 36:
                {
                    this.newSeqNo = buffer.getInt(valueOffset, endOfField);

                    break;
                }


                // An unrecognised tag. With rejection off it is removed from the visited set so
                // repeats are allowed, and parsing continues unless the trailer requires it. With
                // rejection on it is stored as unknown unless the trailer requires it, and parsing
                // always stops here. On stopping, the trailer decoder reads from the start of this
                // field and decode returns.
                default:
                {
                    // Check to see if this is a trailer tag
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }

                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED ||
                        trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
                }
            }


            // Moves past the SOH that ends this field.
            position = position < endOfField + 1 ? endOfField + 1 : position;
        }

        position += trailer.decode(buffer, position, end - position);

        return position - offset;
    }

    /**
     * Header, trailer and body values are always cleared. Reject state and tracking sets are
     * cleared only when validation is enabled.
     */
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
        resetGapFillFlag();
        resetNewSeqNo();
    }

    /**
     * Clears only the presence flag; the old boolean stays but cannot be read through
     * gapFillFlag().
     */
    public void resetGapFillFlag()
    {
        hasGapFillFlag = false;
    }
    /**
     * Integer.MIN_VALUE marks NewSeqNo as unset.
     */
    public void resetNewSeqNo()
    {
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
     * The header is nested one level deeper, and GapFillFlag is written only when present. Values
     * appear as quoted strings, and the closing brace is indented by level - 1.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"SequenceReset\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        if (hasGapFillFlag())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"GapFillFlag\": \"").append(gapFillFlag).append("\",\n");
        }
        CodecUtil.indent(builder, level);
        builder.append("\"NewSeqNo\": \"").append(newSeqNo).append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public SequenceResetEncoder toEncoder(final Encoder encoder)
    {
        // The cast throws ClassCastException for any other encoder type.
        return toEncoder((SequenceResetEncoder)encoder);
    }

    public SequenceResetEncoder toEncoder(final SequenceResetEncoder encoder)
    {
        // Resets first, so an absent GapFillFlag is not carried over from an earlier message.
        encoder.reset();
        if (this.hasGapFillFlag())
        {
            encoder.gapFillFlag(this.gapFillFlag());
        }
        encoder.newSeqNo(this.newSeqNo());

        return encoder;
    }

}
