package net.pelrazo.util.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Set;

/**
 * A plugin configuration: string values by key. Encoded as properties text.
 */
public class ConfigResponse implements Serializable {

    private Properties values = new Properties();

    public ConfigResponse() {}

    public ConfigResponse(Properties values) {
        this.values.putAll(values);
    }

    public String getValue(String key) {
        return this.values.getProperty(key);
    }

    public void setValue(String key, String value) {
        this.values.setProperty(key, value);
    }

    public Set getKeys() {
        return this.values.stringPropertyNames();
    }

    /**
     * Copies every value of other into this configuration, replacing values with the same key.
     */
    public void merge(ConfigResponse other) {
        this.values.putAll(other.values);
    }

    /**
     * A copy, so changes to it do not reach this configuration.
     */
    public Properties toProperties() {
        Properties props = new Properties();
        props.putAll(this.values);
        return props;
    }

    public static ConfigResponse decode(byte[] data) throws EncodingException {
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(data));
        } catch (IOException | IllegalArgumentException e) {
            throw new EncodingException("Unable to decode config", e);
        }
        return new ConfigResponse(props);
    }

    public String toString() {
        return this.values.toString();
    }
}
