package uk.co.brisalin.artio.fixt.builder;

/**
 * The other dictionary's SequenceReset encoder: the members are the same.
 */
public class SequenceResetEncoder extends uk.co.brisalin.artio.other.builder.SequenceResetEncoder
{
}
