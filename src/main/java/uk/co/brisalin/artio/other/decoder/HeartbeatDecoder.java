/*
 * Decodes a heartbeat message of SOH-terminated tag=value fields from an AsciiBuffer, holding the
 * one optional body field, TestReqID (tag 112), as both a copied char array and an offset and
 * length into the source buffer. The decode method runs the header decoder first, walks body
 * fields until it meets a trailer or unknown tag, and then hands the rest to the trailer decoder.
 * Problems found while parsing are only recorded, and validate() reports them afterwards. Calling
 * reset() between messages clears the shared validation state and the presence flag.
 */
package uk.co.brisalin.artio.other.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class HeartbeatDecoder
    implements MessageDecoder, AbstractHeartbeatDecoder
{
    /**
     * Empty, so missingRequiredFields is copied empty on each decode and the missing-field check
     * in validate() never fires for this body.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;
    private int invalidTagId;
    private int rejectReason;
    /**
     * 48 is the character code of '0', matching MESSAGE_TYPE_AS_STRING.
     */
    public static final long MESSAGE_TYPE = 48;
    public static final String MESSAGE_TYPE_AS_STRING = "0";

    public HeartbeatDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        alreadyVisitedFields = new IntHashSet(2);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(0);
        invalidTagId = -1;
        rejectReason = -1;
        trailer = new TrailerDecoder();
        header = new HeaderDecoder(trailer);
        // decode replaces this array with whatever buffer.getChars returns, so callers must pair
        // it with testReqIDLength rather than the array's own length.
        testReqID = new char[1];
    }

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
        // A reject recorded during decode (bad tag, empty value, duplicate tag or unterminated
        // value) takes precedence over every check below.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        // Only the first unknown tag the iterator yields is reported: reason 2 if the tag is in
        // Constants.ALL_FIELDS, otherwise 0.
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

        // The missing-field check comes after the header and trailer checks, so their faults are
        // reported first.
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

    public final IntHashSet messageFields = new IntHashSet(36);

    private final TrailerDecoder trailer;
    private final HeaderDecoder header;
    private char[] testReqID;
    /**
     * Presence is tracked separately because resetTestReqID clears only this flag and leaves the
     * old array, offset and length in place.
     */
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;
    private AsciiBuffer buffer;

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
        messageFields.add(999);
        messageFields.add(112);
        messageFields.add(10);
    }

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

    /**
     * Throws instead of returning a stale array left over from an earlier message.
     */
    public char[] testReqID()
    {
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
        // Unlike the other accessors, this one returns null when the field is absent.
        return hasTestReqID ? new String(testReqID, 0, testReqIDLength) : null;
    }

    public void testReqID(final AsciiSequenceView view)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        // The view points into the buffer given to the last decode, so it is only meaningful while
        // that buffer still holds the message.
        view.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Refreshes the per-message sets so that tags seen in a previous message do not leak
            // into this one.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;
        final int end = offset + length;
        int position = offset;
        // The header decoder returns the number of bytes it consumed, which moves position to the
        // first body field.
        position += header.decode(buffer, position, length);

        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // With no '=' left, decoding stops here and returns the bytes consumed without
                // running the trailer decoder.
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // fields are terminated by the SOH byte
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            // A value with no SOH terminator records reason 5 and leaves the loop, so the trailer
            // decoder still runs from the current position.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // These checks do not stop parsing, and a later problem overwrites an earlier one.
                // For example, a second 112= with an empty value first sets reason 4, then fails
                // the add below and ends as reason 13.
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
                    this.testReqID = buffer.getChars(this.testReqID, valueOffset, valueLength);
                    testReqIDOffset = valueOffset;
                    testReqIDLength = valueLength;
                    break;

                // When unknown fields are not rejected, the tag is removed from the visited set so
                // that repeats are not treated as duplicates, and parsing carries on unless the
                // tag belongs to the trailer. When they are rejected, any unmatched tag ends the
                // body, and the trailer decoder starts at this tag's own position.
                default:
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, (end - position));
                        return position - offset;
                    }
                    break;
            }

            // Skips past the SOH byte. The guard keeps position from ever moving backwards.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }

        position += trailer.decode(buffer, position, (end - position));

        return position - offset;
    }

    public void reset()
    {
        header.reset();
        trailer.reset();
        resetMessage();
        buffer = null;
        // Validation state is cleared only when validation is enabled, matching the only mode in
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
        resetTestReqID();
    }

    public void resetTestReqID()
    {
        this.hasTestReqID = false;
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
        builder.append("\"MessageName\": \"Heartbeat\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");

        // Checking presence first keeps the accessors below from throwing when the field is
        // absent.
        if (this.hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": \"").append(this.testReqID(), 0, this.testReqIDLength()).append("\",\n");
        }

        // The closing brace sits one level shallower than the fields, so nested output lines up
        // with its parent's key.
        CodecUtil.indent(builder, level - 1);
        builder.append("}");

        return builder;
    }

    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        // Throws ClassCastException if the encoder passed in is not a HeartbeatEncoder.
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        // Resetting first stops values from the encoder's previous use from carrying over, since
        // TestReqID is written only when it is present.
        encoder.reset();
        if (this.hasTestReqID())
        {
            encoder.testReqID(this.testReqID(), 0, this.testReqIDLength());
        }
        return encoder;
    }
}
