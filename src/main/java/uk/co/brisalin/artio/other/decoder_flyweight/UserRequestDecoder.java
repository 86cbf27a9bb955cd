/*
 * Decodes one UserRequest tag=value ASCII message from an AsciiBuffer by recording where each body
 * field's value sits, handing the leading bytes to a HeaderDecoder and the remainder to a
 * TrailerDecoder. Accessors read or parse values lazily from the stored buffer, so results stay
 * meaningful only while that buffer keeps the decoded bytes. decode records problems as it scans,
 * and validate() afterwards reports a single offending tag and reject code. reset() or
 * resetMessage() clears the per-message state between messages. appendTo renders a JSON-like view,
 * and toEncoder copies the fields into a UserRequestEncoder.
 */
package uk.co.brisalin.artio.other.decoder_flyweight;

import java.nio.charset.StandardCharsets;

import org.agrona.AsciiSequenceView;
import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.builder.Encoder;
import uk.co.brisalin.artio.builder.RejectUnknownEnumValue;
import uk.co.brisalin.artio.builder.RejectUnknownField;
import uk.co.brisalin.artio.builder.Validation;
import uk.co.brisalin.artio.decoder.AbstractUserRequestDecoder;
import uk.co.brisalin.artio.dictionary.CharArrayWrapper;
import uk.co.brisalin.artio.dictionary.generation.CodecUtil;
import uk.co.brisalin.artio.other.Constants;
import uk.co.brisalin.artio.other.UserRequestType;
import uk.co.brisalin.artio.other.builder.UserRequestEncoder;
import uk.co.brisalin.artio.util.AsciiBuffer;

public class UserRequestDecoder implements MessageDecoder, AbstractUserRequestDecoder
{
    public static final String MESSAGE_TYPE_AS_STRING = "BE";
    public static final long MESSAGE_TYPE = 17730L;


    /**
     * Filled only when codec validation is enabled; decode copies it into missingRequiredFields on
     * each call, and whatever remains after the scan is what validate reports as missing.
     */
    public final IntHashSet REQUIRED_FIELDS = new IntHashSet(6);

    {
        if (Validation.CODEC_VALIDATION_ENABLED)
        {
            // Required Fields
            REQUIRED_FIELDS.add(923);
            REQUIRED_FIELDS.add(924);
            REQUIRED_FIELDS.add(553);
        }
    }
    /**
     * Tags seen in the body during the current decode; a failed add marks a duplicate tag.
     */
    private final IntHashSet alreadyVisitedFields = new IntHashSet(10);
    /**
     * Holds tags that reached the default branch while unknown-field rejection is on and that are
     * not trailer-required tags; validate reports one of them.
     */
    private final IntHashSet unknownFields = new IntHashSet(10);
    private final IntHashSet missingRequiredFields = new IntHashSet(6);


    /**
     * -1 means nothing has been recorded. decode and validate overwrite these, and reset clears
     * them back to -1 only when validation is enabled.
     */
    private int invalidTagId = -1;
    private int rejectReason = -1;

    @Override
    public int invalidTagId()
    {
        return this.invalidTagId;
    }

    @Override
    public int rejectReason()
    {
        return this.rejectReason;
    }

    @Override
    public boolean validate()
    {
        // A reason already set during decode wins over every later check, so the first failure
        // recorded in decode is never replaced here. Checks then run in a fixed order: unknown
        // field, header, trailer, missing required field, enum value. Only the first failing check
        // is reported.
        if (rejectReason != -1)
        {
            return false;
        }
        final IntHashSet.IntIterator missingFieldsIterator = missingRequiredFields.iterator();
        final IntHashSet.IntIterator unknownFieldsIterator = unknownFields.iterator();
        if (RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && unknownFieldsIterator.hasNext())
        {
            invalidTagId = unknownFieldsIterator.nextValue();
            // An unknown tag that still appears in Constants.ALL_FIELDS gets code 2, and any other
            // tag gets code 0.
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
        // Whichever missing tag the set's iterator yields first is reported, not necessarily the
        // first one expected in the message.
        if (missingFieldsIterator.hasNext())
        {
            invalidTagId = missingFieldsIterator.nextValue();
            rejectReason = 1;
            return false;
        }
        // Runs after the missing-field check, so with validation on an absent 924 is reported as
        // missing with code 1 before its value is parsed here.
        if (RejectUnknownEnumValue.CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED && !UserRequestType.isValid(userRequestType()))
        {
            invalidTagId = 924;
            rejectReason = 5;
            return false;
        }
        return true;
    }

    public static final char[] MESSAGE_TYPE_CHARS = MESSAGE_TYPE_AS_STRING.toCharArray();
    public static final byte[] MESSAGE_TYPE_BYTES = MESSAGE_TYPE_AS_STRING.getBytes(StandardCharsets.US_ASCII);

    public final IntHashSet messageFields = new IntHashSet(44);
        {
            messageFields.add( 8 );
            messageFields.add( 9 );
            messageFields.add( 35 );
            messageFields.add( 49 );
            messageFields.add( 56 );
            messageFields.add( 34 );
            messageFields.add( 50 );
            messageFields.add( 142 );
            messageFields.add( 57 );
            messageFields.add( 143 );
            messageFields.add( 43 );
            messageFields.add( 97 );
            messageFields.add( 52 );
            messageFields.add( 122 );
            messageFields.add( 369 );
            messageFields.add( 999 );
            messageFields.add( 923 );
            messageFields.add( 924 );
            messageFields.add( 553 );
            messageFields.add( 554 );
            messageFields.add( 925 );
        messageFields.add(10); // trailer
    }
    /**
     * Field initializers run before the constructor body, so header below always receives this
     * non-null trailer.
     */
    private final TrailerDecoder trailer = new TrailerDecoder();
    @Override
    public TrailerDecoder trailer()
    {
        return this.trailer;
    }

    private final HeaderDecoder header;

    @Override
    public HeaderDecoder header()
    {
        return this.header;
    }

    public UserRequestDecoder()
    {
        header = new HeaderDecoder(trailer);
    }

    /**
     * Starts at length 1; each accessor call stores back whatever getChars returns, so only the
     * first userRequestIDLength characters belong to the current message.
     */
    private char[] userRequestID = new char[1];
    private int userRequestIDOffset;
    private int userRequestIDLength;

    /**
     * After reset or when the tag is absent, this returns the array as it was left, possibly
     * holding an older value, so callers must pair it with userRequestIDLength().
     */
    public char[] userRequestID()
    {
        if (buffer != null && userRequestIDLength > 0)
        {
            userRequestID = buffer.getChars(userRequestID,userRequestIDOffset, userRequestIDLength);
        }
        return this.userRequestID;
    }

    public int userRequestIDLength()
    {
        return this.userRequestIDLength;
    }

    public String userRequestIDAsString()
    {
        // Yields an empty string once reset has cleared the buffer.
        return this.buffer != null ? this.buffer.getStringWithoutLengthAscii(userRequestIDOffset, userRequestIDLength) : "";
    }

    public void userRequestID(AsciiSequenceView view)
    {
        // The view points into the decoder's buffer, so it sees different bytes once that buffer
        // is reused.
        view.wrap(buffer, userRequestIDOffset, userRequestIDLength);
    }


    /**
     * Integer.MIN_VALUE stands for an absent value and is what the getter returns when tag 924 was
     * not seen.
     */
    private int userRequestType = Integer.MIN_VALUE;
    private int userRequestTypeOffset;
    private int userRequestTypeLength;
    private final CharArrayWrapper userRequestTypeWrapper = new CharArrayWrapper();

    public int userRequestType()
    {
        if (buffer != null && userRequestTypeLength > 0)
        {
            // Parsed again on every call rather than cached per decode; for example the value
            // bytes "2" give 2.
            userRequestType = buffer.parseIntAscii(userRequestTypeOffset, userRequestTypeLength);
        }
        return userRequestType;
    }

    public int userRequestTypeLength()
    {
        return this.userRequestTypeLength;
    }

    public UserRequestType userRequestTypeAsEnum()
    {
        // When the field is absent, Integer.MIN_VALUE is what gets passed to
        // UserRequestType.decode.
        return UserRequestType.decode(userRequestType());
    }


    private char[] username = new char[1];
    private int usernameOffset;
    private int usernameLength;

    public char[] username()
    {
        if (buffer != null && usernameLength > 0)
        {
            username = buffer.getChars(username,usernameOffset, usernameLength);
        }
        return this.username;
    }

    public int usernameLength()
    {
        return this.usernameLength;
    }

    public String usernameAsString()
    {
        return this.buffer != null ? this.buffer.getStringWithoutLengthAscii(usernameOffset, usernameLength) : "";
    }

    public void username(AsciiSequenceView view)
    {
        view.wrap(buffer, usernameOffset, usernameLength);
    }


    private char[] password = new char[1];
    private boolean hasPassword;
    private int passwordOffset;
    private int passwordLength;

    @Override
    public char[] password()
    {
        // Optional field: this throws unless tag 554 was seen since the last resetPassword.
        if(!hasPassword)
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
        if (buffer != null && passwordLength > 0)
        {
            password = buffer.getChars(password,passwordOffset, passwordLength);
        }
        return this.password;
    }

    @Override
    public boolean hasPassword()
    {
        return this.hasPassword;
    }

    @Override
    public int passwordLength()
    {
        if(!hasPassword)
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
        return this.passwordLength;
    }

    @Override
    public String passwordAsString()
    {
        // Returns null when absent, unlike the required fields' string accessors, which return an
        // empty string.
        return this.hasPassword ? this.buffer.getStringWithoutLengthAscii(passwordOffset, passwordLength) : null;
    }

    public void password(AsciiSequenceView view)
    {
        if(!hasPassword)
        {
            throw new IllegalArgumentException("No value for optional field: Password");
        }
        view.wrap(buffer, passwordOffset, passwordLength);
    }


    private char[] newPassword = new char[1];
    private boolean hasNewPassword;
    private int newPasswordOffset;
    private int newPasswordLength;

    @Override
    public char[] newPassword()
    {
        // Throws unless tag 925 was seen since the last resetNewPassword.
        if(!hasNewPassword)
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
        if (buffer != null && newPasswordLength > 0)
        {
            newPassword = buffer.getChars(newPassword,newPasswordOffset, newPasswordLength);
        }
        return this.newPassword;
    }

    @Override
    public boolean hasNewPassword()
    {
        return this.hasNewPassword;
    }

    @Override
    public int newPasswordLength()
    {
        if(!hasNewPassword)
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
        return this.newPasswordLength;
    }

    @Override
    public String newPasswordAsString()
    {
        // Returns null when the field is absent.
        return this.hasNewPassword ? this.buffer.getStringWithoutLengthAscii(newPasswordOffset, newPasswordLength) : null;
    }

    public void newPassword(AsciiSequenceView view)
    {
        if(!hasNewPassword)
        {
            throw new IllegalArgumentException("No value for optional field: NewPassword");
        }
        view.wrap(buffer, newPasswordOffset, newPasswordLength);
    }



    private AsciiBuffer buffer;

    @Override
    public int decode(final AsciiBuffer buffer, final int offset, final int length)
    {
        int seenFieldCount = 0;
        if (Validation.CODEC_VALIDATION_ENABLED) {
            // Every required tag starts out missing, and each matching tag found below removes it.
            missingRequiredFields.copy(REQUIRED_FIELDS);
            alreadyVisitedFields.clear();
        }

        // Kept after decode returns because every accessor reads from it; the caller must not
        // overwrite these bytes before the fields are read.
        this.buffer = buffer;

        final int end = offset + length;
        int position = offset;

        // Decode header
        position += header.decode(buffer, position, length);
        while (position < end)
        {

            // With no further '=' the method returns the bytes consumed so far and never runs the
            // trailer decoder.
            final int equalsPosition =  buffer.scan(position, end, '=');
            if (equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                return position - offset;
            }
            final int tag =  buffer.getInt(position, equalsPosition);
            final int valueOffset = equalsPosition + 1;
            // The SOH byte (1) ends a value. For "923=ABC" followed by SOH starting at p,
            // equalsPosition is p+3, valueOffset is p+4, endOfField is p+7, valueLength is 3, and
            // the next field starts at p+8.
            final int endOfField = buffer.scan(valueOffset, end, (byte) 1);
            if (endOfField == AsciiBuffer.UNKNOWN_INDEX || equalsPosition == AsciiBuffer.UNKNOWN_INDEX)
            {
                // A value with no closing SOH stops the scan; the remaining bytes still go to the
                // trailer decoder after the loop.
                rejectReason = 5; // All we can do now is reject
                break;
            }
            final int valueLength = endOfField - valueOffset;
                        
            // Each problem overwrites invalidTagId and rejectReason, so a duplicate check can
            // replace an empty-value finding on the same tag, and a later bad field replaces an
            // earlier one.
            if (Validation.CODEC_VALIDATION_ENABLED) {
                // Non-positive tags and 0 length tag values are invalid
                if (tag <= 0) {
                    invalidTagId = tag;
                    rejectReason = 0;
                }
                else if (valueLength == 0)
                {
                    invalidTagId = tag;
                    rejectReason = 4;
                }
                // Duplicate Field Check
                if (!alreadyVisitedFields.add(tag)) {
                    invalidTagId = tag;
                    rejectReason = 13;
                }                
                missingRequiredFields.remove(tag);
                seenFieldCount++;
            }
            
            // Body cases only record offset and length; no value is copied or parsed here.
            switch(tag)
            {
                case 923: 
                    userRequestIDOffset = valueOffset;
                    userRequestIDLength = valueLength;        
                    break;
    
                case 924: 
                    userRequestTypeOffset = valueOffset;
                    userRequestTypeLength = valueLength;        
                    break;
    
                case 553: 
                    usernameOffset = valueOffset;
                    usernameLength = valueLength;        
                    break;
    
                case 554: 
                    hasPassword = true;
                    passwordOffset = valueOffset;
                    passwordLength = valueLength;        
                    break;
    
                case 925: 
                    hasNewPassword = true;
                    newPasswordOffset = valueOffset;
                    newPasswordLength = valueLength;        
                    break;
    

                // Any other tag ends the body. With unknown-field rejection off, a tag that is not
                // trailer-required is skipped and scanning continues. With rejection on, a
                // non-trailer tag is also recorded as unknown. In both of those cases, and
                // whenever the tag is a trailer-required one, the trailer decoder restarts at this
                // field's start and decode returns.
                default: 
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED)
                    {
                        // ensure we're not treating this as a tag already seen in the header
                        alreadyVisitedFields.remove(tag);
                    }
                    else if (!trailer.REQUIRED_FIELDS.contains(tag))
                    {
                        this.unknownFields.add(tag);
                    }
                    if (!RejectUnknownField.CODEC_REJECT_UNKNOWN_FIELD_ENABLED && !trailer.REQUIRED_FIELDS.contains(tag)) {
                        break;
                    }
                    position += trailer.decode(buffer, position, end - position);
                    return position - offset;
            }

            // Moves past the SOH, and only ever forward.
            if (position < endOfField + 1)
            {
                position = endOfField + 1;
            }
        }
        // Reached when the scan runs to end or breaks on a bad field; the total returned counts
        // header, body and trailer bytes.
        position += trailer.decode(buffer, position, end - position);
        return position - offset;
    }

    @Override
    public void reset()
    {
        // Clears header, trailer and body state and drops the buffer reference, so accessors
        // afterwards fall back to their no-buffer results.
        header.reset();
        trailer.reset();
        resetMessage();
        this.buffer = null;
        // Validation state is cleared only when validation is enabled; otherwise a reject reason
        // set by decode survives reset.
        if (Validation.CODEC_VALIDATION_ENABLED) {
            invalidTagId = -1;
            rejectReason = -1;
            missingRequiredFields.clear();
            unknownFields.clear();
            alreadyVisitedFields.clear();
        }
    }
    /**
     * Clears the body fields only; header, trailer, buffer and validation state are kept.
     */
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
        // The offset is left as is, since a zero length already stops the getter from parsing.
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
        // Only the flag is cleared; the old offset and length stay but are unreachable while it is
        // false.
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

    /**
     * Required body fields are always written, even when absent: empty text for the strings and
     * Integer.MIN_VALUE for the type. Optional fields appear only when present. The header is
     * nested one indent level deeper.
     */
    @Override
    public StringBuilder appendTo(final StringBuilder builder, final int level)
    {
        builder.append("{\n");
        CodecUtil.indent(builder, level);
        builder.append("\"MessageName\": \"UserRequest\",\n");

        builder.append("  \"header\": ");
        header.appendTo(builder, level + 1);
        builder.append("\n");
        CodecUtil.indent(builder, level);
        builder.append("\"UserRequestID\": \"");
        builder.append(this.userRequestID(), 0, userRequestIDLength());
        builder.append("\",\n");
        CodecUtil.indent(builder, level);
        builder.append("\"UserRequestType\": \"");
        builder.append(this.userRequestType());
        builder.append("\",\n");
        CodecUtil.indent(builder, level);
        builder.append("\"Username\": \"");
        builder.append(this.username(), 0, usernameLength());
        builder.append("\",\n");
        if (hasPassword())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"Password\": \"");
            builder.append(this.password(), 0, passwordLength());
            builder.append("\",\n");
        }
        if (hasNewPassword())
        {
            CodecUtil.indent(builder, level);
            builder.append("\"NewPassword\": \"");
            builder.append(this.newPassword(), 0, newPasswordLength());
            builder.append("\",\n");
        }

        CodecUtil.indent(builder, level - 1);
        builder.append("}");
        return builder;
    }

    @Override
    public UserRequestEncoder toEncoder(final Encoder encoder)
    {
        // Throws ClassCastException if given any encoder that is not a UserRequestEncoder.
        return toEncoder((UserRequestEncoder)encoder);
    }

    public UserRequestEncoder toEncoder(final UserRequestEncoder encoder)
    {
        // The encoder is reset first, so no field from an earlier use survives. The three required
        // fields are copied unconditionally and the optional ones only when present.
        encoder.reset();
        encoder.userRequestID(this.userRequestID(), 0, userRequestIDLength());
        encoder.userRequestType(this.userRequestType());
        encoder.username(this.username(), 0, usernameLength());
        if (hasPassword())
        {
            encoder.password(this.password(), 0, passwordLength());
        }
        if (hasNewPassword())
        {
            encoder.newPassword(this.newPassword(), 0, newPasswordLength());
        }
        return encoder;
    }
}
