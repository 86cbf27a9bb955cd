package uk.co.brisalin.artio.dictionary;

/**
 * A holder that decoders create for each of their text fields.
 */
public final class CharArrayWrapper
{
}
