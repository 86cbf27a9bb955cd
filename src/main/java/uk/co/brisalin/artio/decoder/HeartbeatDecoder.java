/*
 * Decodes a Heartbeat message (type "0") from an ASCII buffer. decode runs the header decoder,
 * walks the body's tag=value fields (each ended by byte 1) to capture the optional TestReqID (tag
 * 112), then passes the rest to the trailer decoder. With validation compiled in, decode records
 * problems in shared fields and sets, and validate reads them back in a fixed priority order.
 * rejectReason, invalidTagId and unknownFields are cleared only by reset, so reset must run
 * between messages. The view accessor reads the live buffer, while the char accessors read a copy.
 */
package uk.co.brisalin.artio.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class HeartbeatDecoder
    implements MessageDecoder, AbstractHeartbeatDecoder
{
    /**
     * No tag is ever added here, so missingRequiredFields is always empty after decode and the
     * missing-field check in validate cannot fail.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    private int invalidTagId;
    /**
     * Both fields use -1 to mean no problem has been recorded.
     */
    private int rejectReason;

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    public boolean validate()
    {
        // A reason that decode set directly (bad tag, empty value, duplicate, missing delimiter)
        // takes precedence over every check below.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        // An unknown tag is reported before header, trailer and missing-field checks. The reason
        // is 2 when the tag exists in the dictionary's ALL_FIELDS but is not valid for this
        // message, and 0 when it is not defined at all.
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

    /**
     * 48 is the ASCII code of the single character '0' in MESSAGE_TYPE_AS_STRING.
     */
    public static final long MESSAGE_TYPE = 48;
    public static final String MESSAGE_TYPE_AS_STRING = "0";
    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(34);

    private final TrailerDecoder trailer = new TrailerDecoder();

    /**
     * The header is built around this decoder's own trailer instance, so the two share that
     * object.
     */
    private final HeaderDecoder header = new HeaderDecoder(trailer);

    private char[] testReqID;
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;

    /**
     * Kept so the AsciiSequenceView accessor can wrap the original bytes without copying. It is
     * null after reset.
     */
    private AsciiBuffer buffer;

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

    public char[] testReqID()
    {
        // Absent optional fields make the accessors throw IllegalArgumentException, while
        // testReqIDAsString returns null instead.
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        return testReqID;
    }

    public boolean hasTestReqID()
    {
        return hasTestReqID;
    }

    public int testReqIDLength()
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        return testReqIDLength;
    }

    public String testReqIDAsString()
    {
        return hasTestReqID ? new String(testReqID, 0, testReqIDLength) : null;
    }

    public void testReqID(final AsciiSequenceView view)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        // Wraps the buffer at the recorded offset, so the view reflects whatever the buffer holds
        // when it is read.
        view.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Only these two sets are refreshed per decode. Earlier reject state survives unless
            // reset was called.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;

        final int end = offset + length;

        int position = offset;

        // The header decoder returns the number of bytes it consumed, which moves the cursor to
        // the first body field.
        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, (byte)'=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // When no '=' remains, the method returns the bytes consumed so far and skips
                // trailer decoding.
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;

            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // A value with no terminating byte 1 is rejected with reason 5, and the loop exits
                // so the trailer decodes from this field's start.
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;

            // Later findings overwrite earlier ones. For example, a repeated "112=" is first
            // flagged as empty (reason 4), then as a duplicate (reason 13), and 13 is what
            // remains.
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
                case 112:
                    hasTestReqID = true;
                    testReqID = buffer.getChars(testReqID, valueOffset, valueLength);
                    testReqIDOffset = valueOffset;
                    // The offset and length are stored alongside the copied chars so the view
                    // accessor can read the same bytes in place.
                    testReqIDLength = valueLength;
                    break;

                default:
                    // With unknown-field rejection off, the tag is dropped from the visited set so
                    // repeats are not reported as duplicates. With it on, any tag outside the
                    // trailer's required set is recorded as unknown.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }

                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        break;
                    }

                    // Reached when rejection is on, or when the tag belongs to the trailer's
                    // required set. The body ends here, and the trailer decodes from this field,
                    // since position has not yet moved past it.
                    position += trailer.decode(buffer, position, end - position);
                    return position - offset;
            }

            // Moves the cursor just past the byte-1 delimiter, and the check ensures it only moves
            // forward.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }

        // Reached after the body loop runs to the end or breaks on a missing delimiter. The return
        // value is the total bytes consumed from offset.
        position += trailer.decode(buffer, position, end - position);
        return position - offset;
    }

    public void reset()
    {
        header.reset();
        trailer.reset();
        resetMessage();
        buffer = null;

        // Reject state and sets are cleared only when validation is compiled in, matching the only
        // case in which decode fills them.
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
        resetTestReqID();
    }

    public void resetTestReqID()
    {
        // Only the flag is cleared. The stale chars and offset remain, but every accessor now
        // treats the field as absent.
        hasTestReqID = false;
    }

    public HeartbeatDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        // messageFields holds every tag that may appear: header tags, the one body tag 112, and
        // trailer tag 10.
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
        messageFields.add(112);
        messageFields.add(10);

        testReqID = new char[1];
    }

    public java.lang.String toString()
    {
        return appendTo(new java.lang.StringBuilder()).toString();
    }

    public java.lang.StringBuilder appendTo(final java.lang.StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    public java.lang.StringBuilder appendTo(final java.lang.StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"Heartbeat\",\n");

        builder
            .append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");

        // Guarded because testReqID() and testReqIDLength() throw when the field is absent.
        if (hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": \"");
            builder.append(testReqID(), 0, testReqIDLength());
            builder.append("\",\n");
        }

        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        // Passing any other Encoder type throws ClassCastException.
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        // Resetting first means a TestReqID left over from an earlier use of the encoder is not
        // carried into a message that lacks one.
        encoder.reset();
        if (hasTestReqID())
        {
            encoder.testReqID(testReqID(), 0, testReqIDLength());
        }

        return encoder;
    }
}
