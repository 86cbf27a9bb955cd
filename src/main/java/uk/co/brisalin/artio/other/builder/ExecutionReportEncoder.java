package uk.co.brisalin.artio.other.builder;

import uk.co.brisalin.artio.builder.AbstractExecutionReportEncoder;

/**
 * The other dictionary's ExecutionReport: the shared fields, without TransactTime.
 */
public class ExecutionReportEncoder extends AbstractExecutionReportEncoder
{
    public ExecutionReportEncoder()
    {
        super(new InstrumentEncoder());
    }

    @Override
    public InstrumentEncoder instrument()
    {
        return (InstrumentEncoder)super.instrument();
    }
}
