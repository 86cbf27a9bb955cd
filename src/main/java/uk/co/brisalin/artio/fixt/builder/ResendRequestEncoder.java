package uk.co.brisalin.artio.fixt.builder;

/**
 * The other dictionary's ResendRequest encoder: the members are the same.
 */
public class ResendRequestEncoder extends uk.co.brisalin.artio.other.builder.ResendRequestEncoder
{
}
