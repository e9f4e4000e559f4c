/*
 * An immutable config key and its value string. toString quotes both, for log lines such as the
 * example's print.
 */
package com.vellalia.sdk.abroad.gameData.bean;

/**
 * One remote config: its key and its value as the server's JSON text.
 */
public class LeyoConfigs {
    private final String key;
    /**
     * Empty, not null, when the server sent no value, because the caller reads it with optString.
     */
    private final String value;

    public LeyoConfigs(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "LeyoConfigs{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
