package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.HeartbeatEncoder;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractHeartbeatDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated("uk.co.brisalin.artio")
public class HeartbeatDecoder extends CommonDecoderImpl
    implements MessageDecoder, AbstractHeartbeatDecoder
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(0);
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    public static final long MESSAGE_TYPE = 48L;

    public static final String MESSAGE_TYPE_AS_STRING = "0";

    public HeartbeatDecoder()
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
        }
        this.alreadyVisitedFields = new IntHashSet(2);
        this.unknownFields = new IntHashSet(10);
        this.missingRequiredFields = new IntHashSet(0);
        this.messageFields = new IntHashSet(34);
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
        this.trailer = new TrailerDecoder();
        this.header = new HeaderDecoder(trailer);
        this.testReqID = new char[1];
        this.testReqIDWrapper = new CharArrayWrapper();
    }

    @Override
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
            this.invalidTagId = unknownFieldsIterator.nextValue();
            this.rejectReason = Constants.ALL_FIELDS.contains(this.invalidTagId) ? 2 : 0;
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
            this.rejectReason = 1;
            return false;
        }
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = "0".toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = "0".getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields;
    private final TrailerDecoder trailer;
    private final HeaderDecoder header;
    private char[] testReqID;
    private boolean hasTestReqID;
    private int testReqIDOffset;
    private int testReqIDLength;
    private final CharArrayWrapper testReqIDWrapper;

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
        return hasTestReqID ? buffer.getStringWithoutLengthAscii(testReqIDOffset, testReqIDLength) : null;
    }

    @Override
    public AsciiSequenceView testReqID(final AsciiSequenceView view)
    {
        if (!hasTestReqID)
        {
            throw new IllegalArgumentException("No value for optional field: TestReqID");
        }
        return view.wrap(buffer, testReqIDOffset, testReqIDLength);
    }

    @Override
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
            if (equalsPosition == -1)
            {
                return position;
            }
            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            if (endOfField == -1 || equalsPosition == -1)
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
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }

            switch(tag)
            {
                case 112:
                    this.hasTestReqID = true;
                    this.testReqIDOffset = valueOffset;
                    this.testReqIDLength = valueLength;
                    break;

                default:
                    if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        if (!trailer.REQUIRED_FIELDS.contains(tag))
                        {
                            unknownFields.add(tag);
                        }
                    }
                    else
                    {
                        alreadyVisitedFields.remove(tag);
                    }

                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        break;
                    }

                    // hand the rest of the message to the trailer decoder
                    position += trailer.decode(buffer, position, end - position);
                    return position - offset;
            }

            if (endOfField + 1 > position)
            {
                position = endOfField + 1;
            }
        }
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
            this.invalidTagId = -1;
            this.rejectReason = -1;
            this.missingRequiredFields.clear();
            this.unknownFields.clear();
            this.alreadyVisitedFields.clear();
        }
    }

    public void resetMessage()
    {
        this.resetTestReqID();
    }

    public void resetTestReqID()
    {
        this.hasTestReqID = false;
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
        this.header.appendTo(builder, level + 1);
        builder.append("\n");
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

    @Override
    public HeartbeatEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((HeartbeatEncoder)encoder);
    }

    public HeartbeatEncoder toEncoder(final HeartbeatEncoder encoder)
    {
        encoder.reset();
        if (hasTestReqID())
        {
            encoder.testReqID(this.testReqID(), 0, this.testReqIDLength());
        }
        return encoder;
    }
}
