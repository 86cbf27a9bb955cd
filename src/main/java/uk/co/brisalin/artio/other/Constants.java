package uk.co.brisalin.artio.other;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The other dictionary's tags.
 */
@Generated("uk.co.brisalin.artio")
public final class Constants
{
    /**
     * Every tag of the dictionary: header (with 999), trailer and the fields of its messages.
     */
    public static final IntHashSet ALL_FIELDS = new IntHashSet();

    static
    {
        for (final int tag : new int[]{
            7, 8, 9, 10, 11, 16, 17, 34, 35, 36, 37, 38, 39, 40, 43, 44, 49, 50, 52, 54, 55, 56, 57, 58, 60, 97, 112,
            122, 123, 142, 143, 150, 369, 553, 554, 923, 924, 925, 999})
        {
            ALL_FIELDS.add(tag);
        }
    }

    private Constants()
    {
    }
}
