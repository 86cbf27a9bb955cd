package uk.co.brisalin.artio.builder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.brisalin.artio.fields.DecimalFloat;

/**
 * The values set on an encoder, by FIX field name, and its component encoders. Text and decimals
 * are copied, so the encoder keeps them when the source changes.
 */
public abstract class FieldsEncoder implements Encoder
{
    private final String name;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final List<FieldsEncoder> components = new ArrayList<>();

    protected FieldsEncoder(final String name)
    {
        this.name = name;
    }

    protected <T extends FieldsEncoder> T component(final T component)
    {
        components.add(component);
        return component;
    }

    protected void put(final String field, final Object value)
    {
        fields.put(field, value);
    }

    protected void put(final String field, final char[] value, final int offset, final int length)
    {
        fields.put(field, new String(value, offset, length));
    }

    protected void put(final String field, final byte[] value, final int offset, final int length)
    {
        fields.put(field, new String(value, offset, length, StandardCharsets.US_ASCII));
    }

    protected void put(final String field, final DecimalFloat value)
    {
        fields.put(field, new DecimalFloat().set(value));
    }

    @Override
    public void reset()
    {
        fields.clear();
        components.forEach(FieldsEncoder::reset);
    }

    /**
     * @return the encoder's name, then each field that is set as Name=value, then its components.
     */
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder(name).append('{');
        fields.forEach((field, value) -> builder.append(field).append('=').append(value).append(", "));
        components.forEach(component -> builder.append(component).append(", "));
        if (builder.charAt(builder.length() - 1) == ' ')
        {
            builder.setLength(builder.length() - 2);
        }

        return builder.append('}').toString();
    }
}
