package uk.co.brisalin.artio.builder;

public class ExecutionReportEncoder extends FieldsEncoder
{
    private final InstrumentEncoder instrument = component(new InstrumentEncoder());

    public ExecutionReportEncoder()
    {
        super("ExecutionReport");
    }

    public void orderID(final char[] value, final int offset, final int length)
    {
        put("OrderID", value, offset, length);
    }

    public void execID(final char[] value, final int offset, final int length)
    {
        put("ExecID", value, offset, length);
    }

    public void execType(final char value)
    {
        put("ExecType", value);
    }

    public void ordStatus(final char value)
    {
        put("OrdStatus", value);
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
}
