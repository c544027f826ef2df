package com.soldevel.network.util;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helper over one shared Jackson mapper. No method throws: a value that can't be written or
 * read gives null, and so does null or empty input.
 */
public class JacksonEngine {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, tClass);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts a value that is already parsed (maps and lists from an Object field, or beans) into
     * the given type; a String is parsed as JSON.
     */
    public static <T> T fromJson(Object src, TypeReference<T> typeReference) {
        if (src == null || src instanceof String) {
            return fromJson((String) src, typeReference);
        }
        try {
            return MAPPER.convertValue(src, typeReference);
        } catch (Exception e) {
            return null;
        }
    }
}
