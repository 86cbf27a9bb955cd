/*
 * Adds TransactTime to the shared ExecutionReport fields and supplies a fresh Instrument component
 * encoder.
 */
package uk.co.brisalin.artio.builder;

public class ExecutionReportEncoder extends AbstractExecutionReportEncoder
{
    public ExecutionReportEncoder()
    {
        super(new InstrumentEncoder());
    }

    public void transactTimeAsCopy(final byte[] value, final int offset, final int length)
    {
        put("TransactTime", value, offset, length);
    }
}
