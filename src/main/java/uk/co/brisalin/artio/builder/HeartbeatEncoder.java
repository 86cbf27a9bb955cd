/*
 * Records a Heartbeat's TestReqID as a String copied from the given char range.
 */
package uk.co.brisalin.artio.builder;

public class HeartbeatEncoder extends FieldsEncoder
{
    public HeartbeatEncoder()
    {
        super("Heartbeat");
    }

    public void testReqID(final char[] value, final int offset, final int length)
    {
        put("TestReqID", value, offset, length);
    }
}
