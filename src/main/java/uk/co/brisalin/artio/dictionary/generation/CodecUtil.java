package uk.co.brisalin.artio.dictionary.generation;

/**
 * Helpers for the codecs' printed form.
 */
public final class CodecUtil
{
    private CodecUtil()
    {
    }

    /**
     * Appends two spaces for each level.
     */
    public static void indent(final StringBuilder builder, final int level)
    {
        for (int i = 0; i < level; i++)
        {
            builder.append("  ");
        }
    }

    /**
     * Appends the first length bytes of data as ASCII characters.
     */
    public static void appendData(final StringBuilder builder, final byte[] data, final int length)
    {
        for (int i = 0; i < length; i++)
        {
            builder.append((char)data[i]);
        }
    }
}
