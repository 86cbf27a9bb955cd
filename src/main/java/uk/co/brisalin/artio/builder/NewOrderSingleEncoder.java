/*
 * Collects a NewOrderSingle's values by FIX field name and owns Instrument and OrderQtyData
 * encoders, which callers fill through instrument() and orderQtyData(). reset clears the message's
 * own fields and then each component's.
 */
package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.fields.DecimalFloat;

public class NewOrderSingleEncoder extends FieldsEncoder
{
    private final InstrumentEncoder instrument;
    private final OrderQtyDataEncoder orderQtyData;

    public NewOrderSingleEncoder()
    {
        this(new InstrumentEncoder(), new OrderQtyDataEncoder());
    }

    /**
     * For a dictionary whose NewOrderSingle has these fields, with its own component encoders.
     */
    protected NewOrderSingleEncoder(final InstrumentEncoder instrument, final OrderQtyDataEncoder orderQtyData)
    {
        super("NewOrderSingle");
        // Registering the components is what lets reset and toString reach them, and toString
        // prints them in this order, after the message's own fields.
        this.instrument = component(instrument);
        this.orderQtyData = component(orderQtyData);
    }

    public void clOrdID(final char[] value, final int offset, final int length)
    {
        put("ClOrdID", value, offset, length);
    }

    public InstrumentEncoder instrument()
    {
        return instrument;
    }

    public void side(final char value)
    {
        put("Side", value);
    }

    public void transactTimeAsCopy(final byte[] value, final int offset, final int length)
    {
        // The bytes are decoded as US-ASCII into a String, so later changes to value leave the
        // stored time as it was.
        put("TransactTime", value, offset, length);
    }

    public OrderQtyDataEncoder orderQtyData()
    {
        return orderQtyData;
    }

    public void ordType(final char value)
    {
        put("OrdType", value);
    }

    /**
     * A copy is stored, so changing value afterwards does not alter the price set here.
     */
    public void price(final DecimalFloat value)
    {
        put("Price", value);
    }
}
