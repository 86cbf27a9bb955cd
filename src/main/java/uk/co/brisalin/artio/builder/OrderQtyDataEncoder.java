/*
 * Holds the OrderQtyData component's OrderQty, kept as a copy of the given DecimalFloat.
 */
package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.fields.DecimalFloat;

public class OrderQtyDataEncoder extends FieldsEncoder
{
    public OrderQtyDataEncoder()
    {
        super("OrderQtyData");
    }

    public void orderQty(final DecimalFloat value)
    {
        put("OrderQty", value);
    }
}
