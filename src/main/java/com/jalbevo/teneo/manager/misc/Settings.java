/*
 * Holds a fixed, insertion-ordered map of string keys to string values. Typed getters return a
 * caller default when a key is absent or its text does not parse. Instances come only from
 * Builder, which gathers entries from single puts, Setting entities, maps, Properties or another
 * Settings. build then copies the map, so later builder changes never reach a built object.
 */
package com.jalbevo.teneo.manager.misc;

import com.jalbevo.teneo.manager.entity.Setting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Settings {

    /**
     * Key names for lookup through get and the typed getters; nothing in this class reads them
     * itself.
     */
    public static final String CLIENT_CONNECT_TIMEOUT_MS = "CLIENT_CONNECT_TIMEOUT_MS";
    public static final String CLIENT_READ_TIMEOUT_MS = "CLIENT_READ_TIMEOUT_MS";
    public static final String CLIENT_APP_RETRY_INTERVAL = "CLIENT_APP_RETRY_INTERVAL";
    public static final String CLIENT_APP_RETRY_ATTEMPTS = "CLIENT_APP_RETRY_ATTEMPTS";
    public static final String CLIENT_USER_RETRY_INTERVAL = "CLIENT_USER_RETRY_INTERVAL";
    public static final String CLIENT_USER_RETRY_ATTEMPTS = "CLIENT_USER_RETRY_ATTEMPTS";
    public static final String CLIENT_VERSION_CHECK = "CLIENT_VERSION_CHECK";

    /**
     * Unmodifiable view over a map that only this instance holds, so its contents cannot change
     * after construction.
     */
    private Map<String, String> settings;


    private Settings(Map<String, String> pSettings) {
        settings = Collections.unmodifiableMap(pSettings);
    }

    /**
     * Returns the view itself, so a caller that tries to put into it gets
     * UnsupportedOperationException.
     */
    public Map<String, String> getAsMap() {
        return settings;
    }


    public String get(String pSetting) {
        return settings.get(pSetting);
    }

    /**
     * A key mapped to null counts as absent, so it also yields the default.
     */
    public String get(String pSetting, String pDefaultValue) {
        String retVal = get(pSetting);
        return retVal == null ? pDefaultValue : retVal;
    }

    /**
     * Returns the default both for a missing key and for text that fails to parse, instead of
     * throwing.
     */
    public Float getAsFloat(String pSetting, Float pDefaultValue) {
        String sValue = get(pSetting);
        if (sValue == null)
            return pDefaultValue;
        try {
            return Float.parseFloat(sValue);
        } catch (NumberFormatException e) {
            return pDefaultValue;
        }
    }

    public Double getAsDouble(String pSetting, Double pDefaultValue) {
        String sValue = get(pSetting);
        if (sValue == null)
            return pDefaultValue;
        try {
            return Double.parseDouble(sValue);
        } catch (NumberFormatException e) {
            return pDefaultValue;
        }
    }

    public Integer getAsInt(String pSetting, Integer pDefaultValue) {
        String sValue = get(pSetting);
        if (sValue == null)
            return pDefaultValue;
        try {
            // Integer.parseInt rejects decimal text, so a stored "12.0" gives the default here.
            return Integer.parseInt(sValue);
        } catch (NumberFormatException e) {
            return pDefaultValue;
        }
    }

    public Long getAsLong(String pSetting, Long pDefaultValue) {
        String sValue = get(pSetting);
        if (sValue == null)
            return pDefaultValue;
        try {
            return Long.parseLong(sValue);
        } catch (NumberFormatException e) {
            return pDefaultValue;
        }
    }

    public Boolean getAsBoolean(String pSetting, Boolean pDefaultValue) {
        // Any text other than a case-insensitive "true" gives false, so "yes" yields false even
        // when the default is true. pDefaultValue must be non-null, because its string form is the
        // fallback.
        return Boolean.parseBoolean(get(pSetting, pDefaultValue.toString()));
    }

    /**
     * Every entry is followed by the delimiter, including the last one. With {a=1, b=2} and ';'
     * the result is "a=1;b=2;", and an empty map gives "".
     */
    public String toDelimitedString(char pDelimiter) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(pDelimiter);
        }
        return sb.toString();
    }


    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;
        if (pObject == null || getClass() != pObject.getClass()) return false;

        Settings that = (Settings) pObject;

        // Compares map contents only, so two instances holding the same entries in different
        // insertion orders are equal.
        if (settings != null ? !settings.equals(that.settings) : that.settings != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = settings != null ? settings.hashCode() : 0;
        result = 31 * result;
        return result;
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable collector. A later put for an existing key replaces its value, while the key keeps
     * its first position in the order.
     */
    public static class Builder {

        private final Map<String, String> map = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * Exposes the live builder map, so writes through it change what the next build copies.
         */
        public Map<String, String> internalMap() {
            return this.map;
        }

        public String remove(String pKey) {
            return map.remove(pKey);
        }

        public String get(String pKey) {
            return map.get(pKey);
        }

        public Builder putAll(Setting... pSettings) {
            // Unlike the List and Collection overloads, this one also stores entries whose value
            // is null.
            for (Setting setting : pSettings)
                put(setting.getName(), setting.getValue());
            return this;
        }

        public Builder putAll(List<? extends Setting> pSettings) {
            for (Setting setting : pSettings)
                if (setting.getValue() != null)
                    put(setting.getName(), setting.getValue());
            return this;
        }

        public Builder putAll(Collection<? extends Setting> pSettings) {
            for (Setting setting : pSettings)
                if (setting.getValue() != null)
                    put(setting.getName(), setting.getValue());
            return this;
        }


        public Builder put(String pKey, String pValue) {
            map.put(pKey, pValue);
            return this;
        }

        /**
         * Stores the String.valueOf text, for example true as "true" and 1.5f as "1.5", which the
         * typed getters parse back.
         */
        public Builder put(String pSetting, boolean pValue) {
            put(pSetting, String.valueOf(pValue));
            return this;
        }

        public Builder put(String pSetting, int pValue) {
            put(pSetting, String.valueOf(pValue));
            return this;
        }

        public Builder put(String pSetting, long pValue) {
            put(pSetting, String.valueOf(pValue));
            return this;
        }

        public Builder put(String pSetting, float pValue) {
            put(pSetting, String.valueOf(pValue));
            return this;
        }

        public Builder put(String pSetting, double pValue) {
            put(pSetting, String.valueOf(pValue));
            return this;
        }

        public Builder put(Settings pSettings) {
            map.putAll(pSettings.getAsMap());
            return this;
        }

        public Builder putAll(Map<String, String> pSettings) {
            map.putAll(pSettings);
            return this;
        }

        public Builder putAll(Properties pProperties) {
            for (Map.Entry<Object, Object> entry : pProperties.entrySet())
                map.put((String) entry.getKey(), (String) entry.getValue());
            return this;
        }

        public Settings build() {
            // The copy lets this builder be changed and built again without touching instances
            // already built.
            return new Settings(new LinkedHashMap<>(map));
        }
    }
}
