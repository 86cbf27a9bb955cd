package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
public interface AbstractUserRequestDecoder
{
    char[] userRequestID();

    int userRequestIDLength();

    String userRequestIDAsString();

    int userRequestType();

    int userRequestTypeLength();

    char[] username();

    int usernameLength();

    String usernameAsString();

    char[] password();

    boolean hasPassword();

    int passwordLength();

    String passwordAsString();

    char[] newPassword();

    boolean hasNewPassword();

    int newPasswordLength();

    String newPasswordAsString();
}
