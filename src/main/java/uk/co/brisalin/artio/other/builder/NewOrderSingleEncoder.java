package uk.co.brisalin.artio.other.builder;

public class NewOrderSingleEncoder extends uk.co.brisalin.artio.builder.NewOrderSingleEncoder
{
    public NewOrderSingleEncoder()
    {
        super(new InstrumentEncoder(), new OrderQtyDataEncoder());
    }

    public InstrumentEncoder instrument()
    {
        return (InstrumentEncoder)super.instrument();
    }

    public OrderQtyDataEncoder orderQtyData()
    {
        return (OrderQtyDataEncoder)super.orderQtyData();
    }
}
