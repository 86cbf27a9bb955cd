/*
 * Builds the shared NewOrderSingle encoder from this package's instrument and order-quantity
 * encoders, and narrows the return types of both getters to those package types.
 */
package uk.co.brisalin.artio.other.builder;

public class NewOrderSingleEncoder extends uk.co.brisalin.artio.builder.NewOrderSingleEncoder
{
    public NewOrderSingleEncoder()
    {
        super(new InstrumentEncoder(), new OrderQtyDataEncoder());
    }

    @Override
    public InstrumentEncoder instrument()
    {
        return (InstrumentEncoder)super.instrument();
    }

    @Override
    public OrderQtyDataEncoder orderQtyData()
    {
        return (OrderQtyDataEncoder)super.orderQtyData();
    }
}
