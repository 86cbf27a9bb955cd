/*
 * Names the shared InstrumentEncoder in this package, adding no members.
 */
package uk.co.brisalin.artio.other.builder;

public class InstrumentEncoder extends uk.co.brisalin.artio.builder.InstrumentEncoder
{
}
