/*
 * Names the shared UserRequestEncoder in this package, adding no members.
 */
package uk.co.brisalin.artio.other.builder;

public class UserRequestEncoder extends uk.co.brisalin.artio.builder.UserRequestEncoder
{
}
