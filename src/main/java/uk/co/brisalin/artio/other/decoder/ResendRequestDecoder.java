/*
 * Parses a sequence-reset message of type "2" from an ASCII buffer into two int fields,
 * BeginSeqNo(7) and EndSeqNo(16). It hands the leading fields to a HeaderDecoder and the closing
 * fields to a TrailerDecoder, both owned by this decoder. decode walks tag=value pairs ended by
 * SOH bytes, stores the two known values and, when validation is enabled, records a problem tag
 * and reject code. validate reports those codes after checking the header, the trailer and the
 * required fields. appendTo renders the state as indented JSON-like text, and toEncoder copies it
 * into an encoder. reset must run between messages, because decode never clears the reject state.
 */
package uk.co.brisalin.artio.other.decoder;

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

public class ResendRequestDecoder implements MessageDecoder, AbstractResendRequestDecoder
{
    /**
     * Tags that must appear in the body. It is filled only when validation is enabled, so with
     * validation off no tag is ever reported missing.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(4);

    /**
     * Per-message scratch sets: visited tags catch duplicates, unknownFields collects tags to
     * reject, and missingRequiredFields starts as a copy of REQUIRED_FIELDS and shrinks as tags
     * are seen.
     */
    private final IntHashSet alreadyVisitedFields;
    private final IntHashSet unknownFields;
    private final IntHashSet missingRequiredFields;

    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(7);
            REQUIRED_FIELDS.add(16);
        }
        alreadyVisitedFields = new IntHashSet(4);
        unknownFields = new IntHashSet(10);
        missingRequiredFields = new IntHashSet(4);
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
        // A reason recorded during decode wins over every later check, so a missing SOH (5), an
        // empty value (4) or a duplicate tag (13) is reported before header or trailer problems.
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();

        // Only one unknown tag is reported. It gets code 2 when Constants.ALL_FIELDS contains it
        // and code 0 otherwise.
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

        // Required body fields are checked last; the first tag still missing is reported with code
        // 1.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }

        return true;
    }


    public static final char[] MESSAGE_TYPE_CHARS = ResendRequestDecoder.MESSAGE_TYPE_AS_STRING.toCharArray();
    /**
     * The ASCII code of the type character: '2' is 50.
     */
    public static final long MESSAGE_TYPE = 50L;
    public static final String MESSAGE_TYPE_AS_STRING = "2";
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields;

    {
        // Every tag this message may carry: the tags listed before 7, then the two body tags, then
        // 10.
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
    }

    /**
     * Declared before header because HeaderDecoder receives this trailer when it is built. Field
     * initializers run in order, so swapping the two lines would pass null.
     */
    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(trailer);

    /*  BeginSeqNo(7) - int */
    private int beginSeqNo = Integer.MIN_VALUE;

    /*  EndSeqNo(16) - int */
    private int endSeqNo = Integer.MIN_VALUE;

    public TrailerDecoder trailer()
    {
        return trailer;
    }

    public HeaderDecoder header()
    {
        return header;
    }

     /*  BeginSeqNo(7) - int */
    public int beginSeqNo()
    {
        return beginSeqNo;
    }

    /*  EndSeqNo(16) - int */
    public int endSeqNo()
    {
        return endSeqNo;
    }

    private AsciiBuffer buffer;

    /**
     * Returns the number of bytes consumed from offset. Example: for the body bytes 7=10<SOH> at
     * position p, '=' is at p+1, the value starts at p+2 and SOH is at p+4. valueLength is then 2,
     * beginSeqNo becomes 10 and position moves to p+5.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;

        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Resets only the per-message tracking sets. invalidTagId and rejectReason are kept,
            // so a caller must reset() between messages.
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
                // With no further '=' there are no more fields. decode returns what it consumed
                // without running the trailer decoder.
                return position - offset;
            }

            final int tag = buffer.getInt(position, equalsPosition);

            final int valueOffset = equalsPosition + 1;
            // fields are terminated by the SOH (0x01) byte
            final int endOfField = buffer.scan(valueOffset, end, (byte)1);
            // A field with no closing SOH is malformed (code 5). The loop stops, and the trailer
            // decoder still runs on the rest.
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                rejectReason = 5;
                break;
            }

            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // A non-positive tag gets code 0, an empty value code 4 and a repeated tag code
                // 13. A later problem in the same message replaces the recorded tag and reason.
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
                case 7:
                {
                    this.beginSeqNo = buffer.getInt(valueOffset, endOfField);

                    break;
                }
                case 16:
                {
                    this.endSeqNo = buffer.getInt(valueOffset, endOfField);

                    break;
                }


                // An unknown tag. With rejection off, the tag leaves the visited set so a repeat
                // is not called a duplicate, and parsing goes on unless the trailer requires the
                // tag. With rejection on, the tag is recorded unless the trailer requires it, and
                // any such tag ends body parsing. In either case the trailer decoder then takes
                // over from the start of this field.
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


            // Steps past the SOH to the next tag. The trailer branches return before reaching this
            // line.
            position = position < endOfField + 1 ? endOfField + 1 : position;
        }

        position += trailer.decode(buffer, position, end - position);

        return position - offset;
    }

    /**
     * Always clears decoded values and header and trailer state. The reject state and tracking
     * sets are cleared only when validation is enabled.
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
        // Unset int fields read back as Integer.MIN_VALUE.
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

    public String toString()
    {
        return appendTo(new StringBuilder()).toString();
    }

    public StringBuilder appendTo(final StringBuilder builder)
    {
        return appendTo(builder, 1);
    }

    /**
     * level sets the indentation of fields, the header nests one level deeper, and the closing
     * brace uses level - 1. Every value is written as a quoted string.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"ResendRequest\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        CodecUtil.indent(builder, level);
        builder.append("\"BeginSeqNo\": \"").append(beginSeqNo).append("\",\n");
        CodecUtil.indent(builder, level);
        builder.append("\"EndSeqNo\": \"").append(endSeqNo).append("\",\n");
        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public ResendRequestEncoder toEncoder(final Encoder encoder)
    {
        // Casts, so passing any other encoder type throws ClassCastException.
        return toEncoder((ResendRequestEncoder)encoder);
    }

    public ResendRequestEncoder toEncoder(final ResendRequestEncoder encoder)
    {
        // Resets first so that no field from an earlier message stays in the encoder.
        encoder.reset();
        encoder.beginSeqNo(this.beginSeqNo());
        encoder.endSeqNo(this.endSeqNo());

        return encoder;
    }

}
