/*
 * Parses the run of FIX fields at the start of a buffer into one offset and length slot per tag of
 * the set it was built with, stopping at the first tag outside that set. validate then reports the
 * problem decode recorded or a missing required tag, and appendTo prints the fields seen; both
 * read state that only decode sets, so decode must come first. reset clears the buffer, the slots
 * and the recorded problem so the decoder can be reused. Subclasses pick the tag set and the
 * required tags through the constructor.
 */
package uk.co.brisalin.artio.builder;

import java.util.Arrays;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

/**
 * Decodes a message's standard header or trailer: the run of fields, from a fixed set of tags,
 * that starts where decode is called. Values are kept as offsets into the decoded buffer.
 */
public abstract class StandardFieldsDecoder extends CommonDecoderImpl
{
    /**
     * The order of a tag array is the order appendTo prints in, and indexOf searches it from the
     * start.
     */
    protected static final int[] HEADER_TAGS = {8, 9, 35, 49, 56, 34, 50, 142, 57, 143, 43, 97, 52, 122, 369};
    /**
     * The other dictionary's header: the standard tags and its own tag 999.
     */
    protected static final int[] OTHER_HEADER_TAGS = {8, 9, 35, 49, 56, 34, 50, 142, 57, 143, 43, 97, 52, 122, 369, 999};
    protected static final int[] REQUIRED_HEADER_TAGS = {8, 9, 35, 49, 56, 34, 52};
    protected static final int[] TRAILER_TAGS = {10};

    /**
     * Filled per instance from the constructor's required tags; decode copies it into
     * missingRequiredFields when validation is on.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet();

    private final int[] tags;
    /**
     * offsets and lengths run parallel to tags; a length of -1 marks a tag not seen in the last
     * decode, which appendTo and the duplicate check both rely on.
     */
    private final int[] offsets;
    private final int[] lengths;
    private final IntHashSet missingRequiredFields = new IntHashSet();

    protected StandardFieldsDecoder(final int[] tags, final int... requiredTags)
    {
        this.tags = tags;
        offsets = new int[tags.length];
        lengths = new int[tags.length];
        Arrays.fill(lengths, -1);
        for (final int tag : requiredTags)
        {
            REQUIRED_FIELDS.add(tag);
        }
    }

    /**
     * Reads fields while their tags are in this decoder's set.
     *
     * @return the number of bytes read.
     */
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        this.buffer = buffer;
        // Clearing the lengths first keeps fields of a previous message from showing as present or
        // as duplicates.
        Arrays.fill(lengths, -1);
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // With validation off this set is never filled, so validate then finds no missing tag.
            missingRequiredFields.clear();
            missingRequiredFields.addAll(REQUIRED_FIELDS);
        }

        final int end = offset + length;
        int position = offset;
        while (position < end)
        {
            final int equalsPosition = buffer.scan(position, end, (byte)'=');
            final int endOfField = buffer.scan(position, end, (byte)1);
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX || endOfField < equalsPosition)
            {
                break;
            }

            final int tag = buffer.getInt(position, equalsPosition);
            final int index = indexOf(tag);
            // The first tag outside the set ends the run; its bytes are left unread for the
            // message decoder and are not counted in the result.
            if (index == -1)
            {
                break;
            }

            final int valueOffset = equalsPosition + 1;
            final int valueLength = endOfField - valueOffset;
            if (Validation.CODEC_VALIDATION_ENABLED)
            {
                // An empty value records reason 4 and a tag already seen in this decode records
                // reason 13; a later problem overwrites an earlier one, so only the last one found
                // is reported.
                if (valueLength == 0)
                {
                    invalidTagId = tag;
                    rejectReason = 4;
                }
                if (lengths[index] != -1)
                {
                    invalidTagId = tag;
                    rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
            }

            // For a repeated tag the last value is the one kept.
            offsets[index] = valueOffset;
            lengths[index] = valueLength;
            position = endOfField + 1;
        }

        return position - offset;
    }

    /**
     * @return false when decode recorded a problem, or when a required field is missing (reason 1).
     */
    public boolean validate()
    {
        // A problem recorded by decode is reported ahead of any missing required tag.
        if (rejectReason != -1)
        {
            return false;
        }

        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        // Only one missing tag is reported, whichever the set's iterator yields first.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }

        return true;
    }

    public void reset()
    {
        // decode never clears invalidTagId or rejectReason, so a decoder reused without reset
        // keeps reporting the problem of an earlier message.
        buffer = null;
        Arrays.fill(lengths, -1);
        missingRequiredFields.clear();
        invalidTagId = -1;
        rejectReason = -1;
    }

    /**
     * Appends the fields that were decoded, by their FIX names, in the form the message decoders use.
     */
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        for (int index = 0; index < tags.length; index++)
        {
            // Only tags seen in the last decode are printed, in the order of tags rather than the
            // order they had in the message; after reset every length is -1, so the null buffer is
            // never read.
            if (lengths[index] != -1)
            {
                CodecUtil.indent(builder, level);
                builder.append('"').append(name(tags[index])).append("\": \"");
                builder.append(buffer.getStringWithoutLengthAscii(offsets[index], lengths[index]));
                builder.append("\",\n");
            }
        }
        // The closing brace sits one level out from the fields, matching the message decoders'
        // layout.
        CodecUtil.indent(builder, level - 1);
        builder.append("}");

        return builder;
    }

    private int indexOf(final int tag)
    {
        for (int index = 0; index < tags.length; index++)
        {
            if (tags[index] == tag)
            {
                return index;
            }
        }

        return -1;
    }

    private static String name(final int tag)
    {
        switch (tag)
        {
            case 8: return "BeginString";
            case 9: return "BodyLength";
            case 35: return "MsgType";
            case 1128: return "ApplVerID";
            case 1156: return "ApplExtID";
            case 1129: return "CstmApplVerID";
            case 49: return "SenderCompID";
            case 56: return "TargetCompID";
            case 115: return "OnBehalfOfCompID";
            case 128: return "DeliverToCompID";
            case 90: return "SecureDataLen";
            case 91: return "SecureData";
            case 34: return "MsgSeqNum";
            case 50: return "SenderSubID";
            case 142: return "SenderLocationID";
            case 57: return "TargetSubID";
            case 143: return "TargetLocationID";
            case 116: return "OnBehalfOfSubID";
            case 144: return "OnBehalfOfLocationID";
            case 129: return "DeliverToSubID";
            case 145: return "DeliverToLocationID";
            case 43: return "PossDupFlag";
            case 97: return "PossResend";
            case 52: return "SendingTime";
            case 122: return "OrigSendingTime";
            case 212: return "XmlDataLen";
            case 213: return "XmlData";
            case 347: return "MessageEncoding";
            case 369: return "LastMsgSeqNumProcessed";
            case 93: return "SignatureLength";
            case 89: return "Signature";
            case 10: return "CheckSum";
            // Tags with no case, such as 999 in OTHER_HEADER_TAGS, print as their number.
            default: return Integer.toString(tag);
        }
    }
}
