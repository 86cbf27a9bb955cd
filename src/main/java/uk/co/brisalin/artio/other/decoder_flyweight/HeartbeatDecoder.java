/*
 * Decodes a FIX Heartbeat message from an ASCII buffer as a flyweight. decode hands the leading
 * fields to a HeaderDecoder, then walks tag=value pairs split by SOH bytes, and passes the rest to
 * the TrailerDecoder at the first field the body does not own. For tag 112 only an offset and
 * length are stored, so accessors read the wrapped buffer lazily and are meaningful only while
 * that buffer is unchanged and until reset. Call validate after decode: it reports the first
 * problem as a tag plus a numeric reject reason. appendTo and toEncoder copy the decoded state
 * out.
 */
package uk.co.brisalin.artio.other.decoder_flyweight;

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

@SuppressWarnings("unused")
public class HeartbeatDecoder implements MessageDecoder, AbstractHeartbeatDecoder
{

    /**
     * 48 is the ASCII code of the single character "0" held in MESSAGE_TYPE_AS_STRING, so the
     * numeric and text forms name the same message type.
     */
    public static final long MESSAGE_TYPE = 48;
    public static final String MESSAGE_TYPE_AS_STRING = "0";
    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(36);
    /**
     * Empty, because this message body has no required tags, so the copy in decode leaves
     * missingRequiredFields empty.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    private final IntHashSet alreadyVisitedFields = new IntHashSet(0 + 2);
    private final IntHashSet unknownFields = new IntHashSet(0 + 10);
    private final IntHashSet missingRequiredFields = new IntHashSet(0);
    /**
     * -1 in either field means nothing has been recorded; once decode sets rejectReason, validate
     * fails at its first check.
     */
    private int invalidTagId = -1;
    private int rejectReason = -1;

    public int invalidTagId()
    {
        return invalidTagId;
    }

    public int rejectReason()
    {
        return rejectReason;
    }

    /**
     * Checks run in a fixed order (decode-time reason, unknown tags, header, trailer, missing
     * required tags), and only the first failure is reported.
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
            // The tag reported is whichever the hash set's iterator yields first, not necessarily
            // the first unknown tag in the message.
            this.invalidTagId = unknownFieldsIterator.nextValue();
            // 2: tag not defined for this message type, 0: invalid tag number
            rejectReason = Constants.ALL_FIELDS.contains(this.invalidTagId) ? 2 : 0;
            return false;
        }

        if (!header.validate())
        {
            this.invalidTagId = header.invalidTagId();
            this.rejectReason = header.rejectReason();
            return false;
        }

        if (!trailer.validate())
        {
            this.invalidTagId = trailer.invalidTagId();
            this.rejectReason = trailer.rejectReason();
            return false;
        }

        if (missingFieldsIterator.hasNext())
        {
            this.invalidTagId = missingFieldsIterator.nextValue();
            // required tag missing
            rejectReason = 1;
            return false;
        }

        return true;
    }

    private final TrailerDecoder trailer = new TrailerDecoder();

    private final HeaderDecoder header;

    private char[] testReqID;
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;

    public HeartbeatDecoder()
    {
        // The header is built with the same trailer instance this decoder later decodes into.
        header = new HeaderDecoder(trailer);
        testReqID = new char[1];

        // The registered tags are the header and trailer tags plus 112, the only body field
        // handled in decode.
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


    
    
    public char[] testReqID()
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        // cope with the case where the buffer is .wrap'ed directly with a length of 0 but it shouldn't
        if (buffer != null && testReqIDLength > 0)
        {
            // Copies the chars again on every call. Callers such as appendTo and toEncoder read
            // only the first testReqIDLength chars of the returned array.
            testReqID = buffer.getChars(testReqID, testReqIDOffset, testReqIDLength);
        }
        return testReqID;
    }

    public boolean hasTestReqID()
    {
        return hasTestReqID;
    }

    public  int testReqIDLength()
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        return testReqIDLength;
    }

    /**
    * This method will create a new string object, if you would like to reduce garbage use {@link
    * #testReqID(AsciiSequenceView)} instead.
    *
    * @return null if the field is missing, a newly allocated String otherwise
    */
    public String testReqIDAsString()
    {
        return hasTestReqID ? buffer.getStringWithoutLengthAscii(testReqIDOffset, testReqIDLength) : null;
    }

    /**
    * This method does not do any allocations, if you would like to have the value as
    * a String, have a look at {@link #testReqIDAsString()}
    */
    public void testReqID(final AsciiSequenceView value)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }

        // The view points into the live buffer, so it goes stale after the next decode or reset.
        value.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    private AsciiBuffer buffer;

    /**
     * Returns the number of bytes consumed from offset, including the bytes the header and trailer
     * consume.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int position = offset;
        int fieldCount = 0;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Required and visited tags are refilled on every decode, so each message is checked
            // on its own.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        this.buffer = buffer;

        final int end = offset + length;
        position += header.decode(buffer, position, length);
        while (position < end)
        {
            // If no '=' is left, decoding stops and returns the bytes consumed so far without
            // decoding a trailer.
            final int equalsPosition = buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;

            // scan for the SOH field separator
            final int endOfField = buffer.scan(valueOffset, end, (byte) 1);
            // For example, a final "112=ABC" with no closing SOH sets reason 5 and leaves the
            // loop, and the trailer is then decoded from this field's start.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }   

            final int valueLength = endOfField - valueOffset;
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // For "112=" followed directly by SOH, valueLength is 0 and reason 4 is set. A
                // negative or zero tag gets reason 0 instead.
                if (tag <= 0)
                {
                    invalidTagId = tag;
                    // invalid tag number
                    rejectReason = 0;
                }
                else if (valueLength == 0)
                {
                    invalidTagId = tag;
                    // tag specified without a value
                    rejectReason = 4;
                }

                // This check runs after the ones above, so a repeated tag overwrites reason 0 or 4
                // with 13.
                if (!alreadyVisitedFields.add(tag))
                {
                    this.invalidTagId = tag;
                    // tag appears more than once
                    rejectReason = 13;
                }

                missingRequiredFields.remove(tag);
                fieldCount++;
            }

            switch (tag)
            {
                // Only the position is stored; the value stays in the buffer until an accessor
                // reads it.
                case 112:
                {
                    hasTestReqID = true;
                    testReqIDOffset = valueOffset;
                    testReqIDLength = valueLength;
                    break;
                }

                // With rejection off, a non-trailer tag is skipped and the loop goes on. With
                // rejection on, the tag is also recorded as unknown and falls through. Either way,
                // a trailer tag, or any unknown tag when rejection is on, ends body parsing, and
                // the trailer decodes from this field's start.
                default:
                {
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

                    position += trailer.decode(buffer, position, end - position);
                    return position - offset;
                }
            }

            // Moves to the byte after the SOH, and only ever moves forward.
            if (position < (endOfField + 1))
            {
                position = endOfField + 1;
            }
        }

        // Reached when the loop hits end or a malformed field ends it.
        position += trailer.decode(buffer, position, end - position);
        return position - offset;
    }

    /**
     * Validation state is cleared only when validation is enabled, the same condition under which
     * decode fills it.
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

    /**
     * Clears only the body field, leaving the header, the trailer and validation state as they
     * are.
     */
    public void resetMessage()
    {
        resetTestReqID();
    }

    
    
    public void resetTestReqID()
    {
        hasTestReqID = false;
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
     * The header is nested one level deeper, and the closing brace sits at level - 1 so the object
     * lines up with its parent.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");

        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"Heartbeat\",\n");
        builder.append("  \"header\": ");
        this.header.appendTo(builder, level + 1);
        builder.append("\n");

        if (hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": \"");
            builder.append(this.testReqID(), 0, this.testReqIDLength());
            builder.append("\",\n");
        }

        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        // Throws ClassCastException if the encoder is not a HeartbeatEncoder.
        return toEncoder((HeartbeatEncoder) encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        // The reset stops fields from an earlier use from leaking into the output. Only TestReqID
        // is copied, not the header.
        encoder.reset();

        if (this.hasTestReqID())
        {
            encoder.testReqID(this.testReqID(), 0, this.testReqIDLength());
        }

        return encoder;
    }

}
