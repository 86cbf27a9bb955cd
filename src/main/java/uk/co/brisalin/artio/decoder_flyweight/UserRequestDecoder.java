package uk.co.brisalin.artio.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.Constants;
import uk.co.brisalin.artio.UserRequestType;
import uk.co.brisalin.artio.builder.CommonDecoderImpl;
import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.UserRequestEncoder;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractUserRequestDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.util.AsciiBuffer;

@Generated(value = "uk.co.brisalin.artio")
public class  UserRequestDecoder
    extends CommonDecoderImpl
    implements MessageDecoder, AbstractUserRequestDecoder
{
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(6);
    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            REQUIRED_FIELDS.add(923);
            REQUIRED_FIELDS.add(924);
            REQUIRED_FIELDS.add(553);
        }
    }
    private final IntHashSet alreadyVisitedFields = new IntHashSet(10);
    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(6);

    @Override
    public boolean validate()
    {
        if (rejectReason != -1)
        {
            return false;
        }
        IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // 2: tag not defined for this message type, 0: invalid tag number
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
            // required tag missing
            rejectReason = 1;
            return false;
        }
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !UserRequestType.isValid(userRequestType()))
        {
            invalidTagId = 924;
            // value is incorrect
            rejectReason = 5;
            return false;
        }

        return true;
    }

    public static final long MESSAGE_TYPE = 17730L;

    public  static final String MESSAGE_TYPE_AS_STRING = "BE";

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public  final IntHashSet messageFields = new IntHashSet(42);

    private final TrailerDecoder trailer = new TrailerDecoder();
    private final HeaderDecoder header = new HeaderDecoder(
        trailer);

    private char[] userRequestID = new char[1];
    private int userRequestIDOffset;
    private int userRequestIDLength;
    private final CharArrayWrapper userRequestIDWrapper = new CharArrayWrapper();
    private int userRequestType = Integer.MIN_VALUE;
    private int userRequestTypeOffset;
    private int userRequestTypeLength;
    private final CharArrayWrapper userRequestTypeWrapper = new CharArrayWrapper();
    private char[] username = new char[1];
    private int usernameOffset;
    private int usernameLength;
    private final CharArrayWrapper usernameWrapper = new CharArrayWrapper();
    private char[] password = new char[1];
    private boolean hasPassword;
    private int passwordOffset;
    private int passwordLength;
    private final CharArrayWrapper passwordWrapper = new CharArrayWrapper();
    private char[] newPassword = new char[1];
    private boolean hasNewPassword;
    private int newPasswordOffset;
    private int newPasswordLength;
    private final CharArrayWrapper newPasswordWrapper = new CharArrayWrapper();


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
        messageFields.add(923);
        messageFields.add(924);
        messageFields.add(553);
        messageFields.add(554);
        messageFields.add(925);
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

    public char[] userRequestID()
    {
        if (buffer != null && userRequestIDLength > 0)
        {
            userRequestID = buffer.getChars(userRequestID, userRequestIDOffset, userRequestIDLength);
        }

        return userRequestID;
    }
    public int userRequestIDLength()
    {
        return userRequestIDLength;
    }
    public String userRequestIDAsString()
    {
        return buffer != null ? buffer.getStringWithoutLengthAscii(userRequestIDOffset, userRequestIDLength) : "";
    }

    public AsciiSequenceView userRequestID(final AsciiSequenceView view)
    {
        return view.wrap(buffer, userRequestIDOffset, userRequestIDLength);
    }
    public int userRequestType()
    {
        if (buffer != null && userRequestTypeLength > 0)
        {
            userRequestType = getIntFlyweight(buffer, userRequestTypeOffset, userRequestTypeLength, 924, Validation.CODEC_VALIDATION_ENABLED);
        }

        return userRequestType;
    }
    public int userRequestTypeLength()
    {
        return userRequestTypeLength;
    }

    public UserRequestType userRequestTypeAsEnum()
    {
        return UserRequestType.decode(userRequestType());
    }
    public char[] username()
    {
        if (buffer != null && usernameLength > 0)
        {
            username = buffer.getChars(username, usernameOffset, usernameLength);
        }

        return username;
    }
    public int usernameLength()
    {
        return usernameLength;
    }
    public String usernameAsString()
    {
        return buffer != null ? buffer.getStringWithoutLengthAscii(usernameOffset, usernameLength) : "";
    }

    public AsciiSequenceView username(final AsciiSequenceView view)
    {
        return view.wrap(buffer, usernameOffset, usernameLength);
    }
    @Override
    public char[] password()
    {
        if (hasPassword)
        {
            if (buffer != null && passwordLength > 0)
            {
                password = buffer.getChars(password, passwordOffset, passwordLength);
            }

            return password;
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
    }
    @Override
    public boolean hasPassword()
    {
        return hasPassword;
    }
    @Override
    public int passwordLength()
    {
        if (hasPassword)
        {
            return passwordLength;
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
    }
    @Override
    public String passwordAsString()
    {
        return hasPassword ? buffer.getStringWithoutLengthAscii(passwordOffset, passwordLength) : null;
    }

    public AsciiSequenceView password(final AsciiSequenceView view)
    {
        if (hasPassword)
        {
            return view.wrap(buffer, passwordOffset, passwordLength);
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
    }
    @Override
    public char[] newPassword()
    {
        if (hasNewPassword)
        {
            if (buffer != null && newPasswordLength > 0)
            {
                newPassword = buffer.getChars(newPassword, newPasswordOffset, newPasswordLength);
            }

            return newPassword;
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
    }
    @Override
    public boolean hasNewPassword()
    {
        return hasNewPassword;
    }
    @Override
    public int newPasswordLength()
    {
        if (hasNewPassword)
        {
            return newPasswordLength;
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
    }
    @Override
    public String newPasswordAsString()
    {
        return hasNewPassword ? buffer.getStringWithoutLengthAscii(newPasswordOffset, newPasswordLength) : null;
    }

    public AsciiSequenceView newPassword(final AsciiSequenceView view)
    {
        if (hasNewPassword)
        {
            return view.wrap(buffer, newPasswordOffset, newPasswordLength);
        }
        else
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
    }
    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        int position = offset;
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }
        this.buffer = buffer;
        final int end = offset + length;
        position += header.decode(buffer, offset, length);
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
                rejectReason = 5;
                break;
            }
            final int valueLength = endOfField - valueOffset;

            if (Validation.CODEC_VALIDATION_ENABLED)
            {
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
                if (!alreadyVisitedFields.add(tag))
                {
                    invalidTagId = tag;
                    // tag appears more than once
                    rejectReason = 13;
                }
                missingRequiredFields.remove(tag);
                seenFieldCount += 1;
            }

            switch (tag)
            {
                case 923:
                {
                    this.userRequestIDOffset = valueOffset;
                    this.userRequestIDLength = valueLength;
                    break;
                }
                case 924:
                {
                    this.userRequestTypeOffset = valueOffset;
                    this.userRequestTypeLength = valueLength;
                    break;
                }
                case 553:
                {
                    this.usernameOffset = valueOffset;
                    this.usernameLength = valueLength;
                    break;
                }
                case 554:
                {
                    this.hasPassword = true;
                    this.passwordOffset = valueOffset;
                    this.passwordLength = valueLength;
                    break;
                }
                case 925:
                {
                    this.hasNewPassword = true;
                    this.newPasswordOffset = valueOffset;
                    this.newPasswordLength = valueLength;
                    break;
                }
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
                        position += trailer.decode(buffer, position, end - position);
                        return position - offset;
                    }
            }
            if(position < endOfField + 1)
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
            invalidTagId = -1;
            rejectReason = -1;
            missingRequiredFields.clear();
            unknownFields.clear();
            alreadyVisitedFields.clear();
        }
    }

    public void resetMessage()
    {
        resetUserRequestID();
        resetUserRequestType();
        resetUsername();
        resetPassword();
        resetNewPassword();
    }
    public void resetUserRequestID()
    {
        this.userRequestIDOffset = 0;
        this.userRequestIDLength = 0;
    }
    public void resetUserRequestType()
    {
        this.userRequestTypeLength = 0;
        this.userRequestType = Integer.MIN_VALUE;
    }
    public void resetUsername()
    {
        this.usernameOffset = 0;
        this.usernameLength = 0;
    }
    public void resetPassword()
    {
        this.hasPassword = false;
    }
    public void resetNewPassword()
    {
        this.hasNewPassword = false;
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
    public StringBuilder appendTo(final StringBuilder builder, int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);builder.append("\"MessageName\": \"UserRequest\",\n");
        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        CodecUtil.indent(builder, level);builder.append("\"UserRequestID\": \"");
        builder.append(this.userRequestID(), 0, this.userRequestIDLength());
        builder.append("\",\n");
        CodecUtil.indent(builder, level);builder.append("\"UserRequestType\": \"");
        builder.append(this.userRequestType());
        builder.append("\",\n");
        CodecUtil.indent(builder, level);builder.append("\"Username\": \"");
        builder.append(this.username(), 0, this.usernameLength());
        builder.append("\",\n");
        if (this.hasPassword())
        {
            CodecUtil.indent(builder, level);builder.append("\"Password\": \"");
            builder.append(this.password(), 0, this.passwordLength());
            builder.append("\",\n");
        }
        if (this.hasNewPassword())
        {
            CodecUtil.indent(builder, level);builder.append("\"NewPassword\": \"");
            builder.append(this.newPassword(), 0, this.newPasswordLength());
            builder.append("\",\n");
        }
        CodecUtil.indent(builder, level - 1);
        return builder.append("}");
    }
    @Override
    public UserRequestEncoder toEncoder(final Encoder encoder)
    {
        return toEncoder((UserRequestEncoder)encoder);
    }
    public UserRequestEncoder toEncoder(final UserRequestEncoder encoder)
    {
        encoder.reset();
        encoder.userRequestID(this.userRequestID(), 0, this.userRequestIDLength());
        encoder.userRequestType(this.userRequestType());
        encoder.username(this.username(), 0, this.usernameLength());
        if (this.hasPassword())
        {
            encoder.password(this.password(), 0, this.passwordLength());
        }
        if (this.hasNewPassword())
        {
            encoder.newPassword(this.newPassword(), 0, this.newPasswordLength());
        }
        return encoder;
    }

}
