package uk.co.brisalin.artio.fixt.decoder;

/**
 * Named by DictionaryAcceptor; nothing in the project decodes this message.
 */
public class TestRequestDecoder
{
}
