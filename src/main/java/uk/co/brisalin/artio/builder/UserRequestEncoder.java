/*
 * Records a UserRequest's ID, type, username and passwords by field name; each char setter copies
 * its range into a String, and the int type is boxed as given, with no check against
 * UserRequestType's values.
 */
package uk.co.brisalin.artio.builder;

public class UserRequestEncoder extends FieldsEncoder
{
    public UserRequestEncoder()
    {
        super("UserRequest");
    }

    public void userRequestID(final char[] value, final int offset, final int length)
    {
        put("UserRequestID", value, offset, length);
    }

    public void userRequestType(final int value)
    {
        put("UserRequestType", value);
    }

    public void username(final char[] value, final int offset, final int length)
    {
        put("Username", value, offset, length);
    }

    public void password(final char[] value, final int offset, final int length)
    {
        put("Password", value, offset, length);
    }

    public void newPassword(final char[] value, final int offset, final int length)
    {
        put("NewPassword", value, offset, length);
    }
}
