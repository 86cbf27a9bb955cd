package uk.co.brisalin.artio.builder;

/**
 * The ExecutionReport fields that the dictionaries share. Each dictionary's encoder passes its own
 * Instrument encoder and adds the fields that only it has.
 */
public abstract class AbstractExecutionReportEncoder extends FieldsEncoder
{
    private final InstrumentEncoder instrument;

    protected AbstractExecutionReportEncoder(final InstrumentEncoder instrument)
    {
        super("ExecutionReport");
        this.instrument = component(instrument);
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
}
