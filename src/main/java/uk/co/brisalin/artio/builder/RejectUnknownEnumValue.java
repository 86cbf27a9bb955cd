package uk.co.brisalin.artio.builder;

/**
 * Whether a value that a field's enum does not list fails validation: off unless the system
 * property fix.codecs.reject_unknown_enum_value is "true". It is read once, when the class loads.
 */
public final class RejectUnknownEnumValue
{
    public static final boolean CODEC_REJECT_UNKNOWN_ENUM_VALUE_ENABLED =
        Boolean.getBoolean("fix.codecs.reject_unknown_enum_value");

    private RejectUnknownEnumValue()
    {
    }
}
