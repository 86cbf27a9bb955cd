package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Flyweight decoder for the Heartbeat message. Values are kept as offsets into the wrapped buffer,
 * so they are valid only while that buffer is unchanged and until the next decode or reset.
 */
@Generated("uk.co.brisalin.artio")
public class HeartbeatDecoder
    implements MessageDecoder, AbstractHeartbeatDecoder
{

    // REQUIRED FIELDS
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    // ERROR HANDLING
    private final IntHashSet alreadyVisitedFields = new IntHashSet(2);
    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(0);
    /**
     * -1 means nothing has been recorded.
     */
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

    // VALIDATION
    @Override
    public boolean validate()
    {
        // A reason recorded during decode ends validation here, and invalidTagId is already set
        // for it.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Unknown fields are checked before the header, trailer and missing fields, so they take
        // priority. Following FIX SessionRejectReason, 2 means the tag is known but not defined
        // for this message, and 0 means an invalid tag number.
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
     * The ASCII code of the single character "0".
     */
    public static final long MESSAGE_TYPE = 48L;
    public static final String MESSAGE_TYPE_AS_STRING = "0";
    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    // COMPONENTS
    public final IntHashSet messageFields = new IntHashSet(34);
    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(trailer);

    // FIELDS
    private char[] testReqID = new char[1];
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;
    private final CharArrayWrapper testReqIDWrapper = new CharArrayWrapper();

    {
        // Every tag this message may carry, including header and trailer tags. 112 is the only
        // body field.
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
    @Override
    public char[] testReqID()
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        // Chars are copied from the buffer on each call. Callers must read only testReqIDLength
        // chars, as appendTo and toEncoder do.
        if (buffer != null && testReqIDLength > 0)
        {
            testReqID = buffer.getChars(testReqID, testReqIDOffset, testReqIDLength);
        }

        return testReqID;
    }

    @Override
    public boolean hasTestReqID()
    {
        return hasTestReqID;
    }

    @Override
    public int testReqIDLength()
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        return testReqIDLength;
    }

    @Override
    public String testReqIDAsString()
    {
        // Unlike the other accessors, this one returns null instead of throwing when the field is
        // absent.
        return hasTestReqID ? buffer.getStringWithoutLengthAscii(testReqIDOffset, testReqIDLength) : null;
    }

    public void testReqID(final AsciiSequenceView view)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        view.wrap(buffer, testReqIDOffset, testReqIDLength);
    }




    @Override
    public int decode(AsciiBuffer buffer, int offset, int length)
    {

        int seenFieldCount = 0;

        // CLEAR REQUIRED FIELDS AND VALIDATION STATE
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Starts each message with every required tag marked missing and no tags visited.
            // REQUIRED_FIELDS starts empty.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        // Kept so the accessors can read field values after decode returns.
        this.buffer = buffer;
        final int end = offset + length;
        int position = offset;

        // HEADER
        position += header.decode(buffer, position, length);

        // BODY
        while (position < end)
        {
            // With no '=' left, parsing stops at the current position.
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // Each value ends at SOH (byte 1).
            final int endOfField = buffer.scan(valueOffset, end, (byte) 1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // This is not invalid message reject as we skipped somewhere in the tag value pairs
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            // VALIDATION
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // Problems are recorded but parsing continues, so a later problem overwrites an
                // earlier one. Reason 0 is an invalid tag and 4 is a tag without a value.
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

                // The add fails when the tag was already seen, which makes it a duplicate (13).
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
                // Only the location is stored, and no bytes are copied.
                case 112:
                    hasTestReqID = true;
                    testReqIDOffset = valueOffset;
                    testReqIDLength = valueLength;
                    break;

                default:
                    // With unknown-field rejection off, the tag is forgotten so that repeats of it
                    // are not flagged as duplicates.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    // The break leaves only the switch, so the loop continues. Any other tag
                    // reaching this point ends the body, and the trailer decodes from the start of
                    // that field.
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        // Just skip to the next field
                        break;
                    }
                    // Otherwise stop parsing the body and decode the trailer
                    position += trailer.decode(buffer, position, end - position);
                    return position - offset;
            }

            // Moves past the SOH and never moves position backwards.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        // The body ran to the end without a trailer tag, so the trailer decodes whatever remains.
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
        // Only the flag is cleared. The stale offset and length stay unreachable because the
        // accessors check it first.
        hasTestReqID = false;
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
        builder.append("\"MessageName\": \"Heartbeat\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        if (hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": \"")
                .append(testReqID(), 0, testReqIDLength())
                .append("\",\n");
        }
        // The closing brace sits one level less than the fields.
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    // FLYWEIGHT CODE

    private AsciiBuffer buffer;





    @Override
    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        // Throws ClassCastException for any other encoder type.
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        // Resetting first keeps fields from an earlier use out of the encoder.
        encoder.reset();
        if (hasTestReqID())
        {
            encoder.testReqID(testReqID(), 0, testReqIDLength());
        }
        return encoder;
    }
}
