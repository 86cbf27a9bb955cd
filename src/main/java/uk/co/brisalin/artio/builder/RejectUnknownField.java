package uk.co.brisalin.artio.builder;

/**
 * Whether a tag that the message does not define fails validation: off unless the system property
 * fix.codecs.reject_unknown_field is "true". It is read once, when the class loads.
 */
public final class RejectUnknownField
{
    public static final boolean CODEC_REJECT_UNKNOWN_FIELD_ENABLED =
        Boolean.getBoolean("fix.codecs.reject_unknown_field");

    private RejectUnknownField()
    {
    }
}
