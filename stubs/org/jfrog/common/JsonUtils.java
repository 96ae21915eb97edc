/*
 * Stand-in for the outside library's JSON helper: the members that the client calls, on one
 * Jackson ObjectMapper.
 */
package org.jfrog.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class JsonUtils {

    private static final JsonUtils INSTANCE = new JsonUtils();

    private final ObjectMapper mapper = new ObjectMapper();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> T readValue(InputStream content, Class<T> valueType) throws IOException {
        return mapper.readValue(content, valueType);
    }
}
