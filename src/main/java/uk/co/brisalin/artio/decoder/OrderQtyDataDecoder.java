package uk.co.brisalin.artio.decoder;

import uk.co.brisalin.artio.dictionary.Generated;
import uk.co.brisalin.artio.fields.DecimalFloat;

@Generated("uk.co.brisalin.artio")
public interface OrderQtyDataDecoder
{
    DecimalFloat orderQty();

    boolean hasOrderQty();
}
