package uk.co.brisalin.artio.fixt;

import org.agrona.collections.IntHashSet;

import uk.co.brisalin.artio.dictionary.Generated;

/**
 * The FIXT session dictionary's tags.
 */
@Generated("uk.co.brisalin.artio")
public final class Constants
{
    /**
     * Every tag of the dictionary: header, trailer and the fields of its messages.
     */
    public static final IntHashSet ALL_FIELDS = new IntHashSet();

    static
    {
        for (final int tag : new int[]{
            7, 8, 9, 10, 16, 34, 35, 36, 43, 49, 50, 52, 56, 57, 58, 89, 90, 91, 93, 97, 112, 115, 116, 122, 123, 128,
            129, 142, 143, 144, 145, 212, 213, 347, 354, 355, 369, 1128, 1129, 1156, 1409})
        {
            ALL_FIELDS.add(tag);
        }
    }

    private Constants()
    {
    }
}
