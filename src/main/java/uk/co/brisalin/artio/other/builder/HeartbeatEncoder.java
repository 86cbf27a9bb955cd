/*
 * Names the shared HeartbeatEncoder in this package, adding no members.
 */
package uk.co.brisalin.artio.other.builder;

public class HeartbeatEncoder extends uk.co.brisalin.artio.builder.HeartbeatEncoder
{
}
