/*
 * Names the shared LogoutEncoder in this package, adding no members.
 */
package uk.co.brisalin.artio.other.builder;

public class LogoutEncoder extends uk.co.brisalin.artio.builder.LogoutEncoder
{
}
