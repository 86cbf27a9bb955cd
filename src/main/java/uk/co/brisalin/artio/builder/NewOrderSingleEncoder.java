package uk.co.brisalin.artio.builder;

import uk.co.brisalin.artio.fields.DecimalFloat;

public class NewOrderSingleEncoder extends FieldsEncoder
{
    private final InstrumentEncoder instrument = component(new InstrumentEncoder());
    private final OrderQtyDataEncoder orderQtyData = component(new OrderQtyDataEncoder());

    public NewOrderSingleEncoder()
    {
        super("NewOrderSingle");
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

    public void price(final DecimalFloat value)
    {
        put("Price", value);
    }
}
