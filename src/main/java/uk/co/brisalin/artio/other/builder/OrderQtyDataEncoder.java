/*
 * Names the shared OrderQtyDataEncoder in this package, adding no members.
 */
package uk.co.brisalin.artio.other.builder;

public class OrderQtyDataEncoder extends uk.co.brisalin.artio.builder.OrderQtyDataEncoder
{
}
