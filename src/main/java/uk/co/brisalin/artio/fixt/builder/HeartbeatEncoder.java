package uk.co.brisalin.artio.fixt.builder;

/**
 * The default dictionary's Heartbeat encoder: the members are the same.
 */
public class HeartbeatEncoder extends uk.co.brisalin.artio.builder.HeartbeatEncoder
{
}
