package uk.co.brisalin.artio.builder;

/**
 * Whether decoders check messages: on unless the system property fix.codecs.validation is "false".
 * It is read once, when the class loads.
 */
public final class Validation
{
    public static final boolean CODEC_VALIDATION_ENABLED =
        !"false".equals(System.getProperty("fix.codecs.validation"));

    private Validation()
    {
    }
}
