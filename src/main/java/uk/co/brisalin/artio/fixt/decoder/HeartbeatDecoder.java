package uk.co.brisalin.artio.fixt.decoder;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.fixt.Constants;
import uk.co.brisalin.artio.fixt.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated("uk.co.brisalin.artio")
@SuppressWarnings("unused")
public class HeartbeatDecoder
    extends CommonDecoderImpl implements MessageDecoder, AbstractHeartbeatDecoder
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);

    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = this.missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = this.unknownFields.iterator();
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
        {
            if (unknownFieldsIterator.hasNext())
            {
                this.invalidTagId = unknownFieldsIterator.nextValue();
                this.rejectReason = Constants.ALL_FIELDS.contains(this.invalidTagId) ? 2 : 0;
                return false;
            }
        }
        if (!this.header.validate())
        {
            this.invalidTagId = header.invalidTagId();
            this.rejectReason = header.rejectReason();
            return false;
        }
        if (!this.trailer.validate())
        {
            this.invalidTagId = trailer.invalidTagId();
            this.rejectReason = trailer.rejectReason();
            return false;
        }
        if (missingFieldsIterator.hasNext())
        {
            this.invalidTagId = missingFieldsIterator.nextValue();
            this.rejectReason = 1;
            return false;
        }
        return true;
    }

    public static final long MESSAGE_TYPE = 48;

    public static final String MESSAGE_TYPE_AS_STRING = "0";

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();

    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(66);

    private final IntHashSet alreadyVisitedFields = new IntHashSet(2);

    private final IntHashSet unknownFields = new IntHashSet(10);

    private final IntHashSet missingRequiredFields = new IntHashSet(0);

    private final TrailerDecoder trailer;

    private final HeaderDecoder header;

    public HeaderDecoder header()
    {
        return header;
    }

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    private char[] testReqID = new char[1];

    private boolean hasTestReqID;

    private int testReqIDOffset;

    private int testReqIDLength;

    private final CharArrayWrapper testReqIDWrapper = new CharArrayWrapper();



    public char[] testReqID()
    {
        if (!this.hasTestReqID)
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
        if (!this.hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        return testReqIDLength;
    }

    public String testReqIDAsString()
    {
        return this.hasTestReqID ? new String(testReqID, 0, testReqIDLength) : null;
    }

    public AsciiSequenceView testReqID(final AsciiSequenceView view)
    {
        if (!this.hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        return view.wrap(this.buffer, testReqIDOffset, testReqIDLength);
    }

    public HeartbeatDecoder()
    {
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
        messageFields.add(112);
        messageFields.add(93);
        messageFields.add(89);
        messageFields.add(10);
        this.trailer = new TrailerDecoder();
        this.header = new HeaderDecoder(this.trailer);
    }

    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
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
                return position - offset;
            }
            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                this.rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                if (tag <= 0)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 0;
                }
                else
                {
                    if (valueLength == 0)
                    {
                        this.invalidTagId = tag;
                        this.rejectReason = 4;
                    }
                }
                if (alreadyVisitedFields.add(tag) == false)
                {
                    this.invalidTagId = tag;
                    this.rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }

            switch (tag)
            {
                case 112:
                    this.hasTestReqID = true;
                    this.testReqID = buffer.getChars(testReqID, valueOffset, valueLength);
                    this.testReqIDOffset = valueOffset;
                    this.testReqIDLength = valueLength;
                    break;

                default:
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!this.trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        unknownFields.add(tag);
                    }
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED || this.trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
            }

            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        position += trailer.decode(buffer, position, end - position);
        return position - offset;
    }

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
        if (hasTestReqID())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"TestReqID\": ").append('"').append(testReqID(), 0, testReqIDLength()).append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        encoder.reset();
        if (this.hasTestReqID())
        {
            encoder.testReqID(this.testReqID(), 0, this.testReqIDLength());
        }
        return encoder;
    }
}
