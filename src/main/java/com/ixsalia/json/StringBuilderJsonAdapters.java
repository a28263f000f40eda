/*
 * Moshi factory that maps the unqualified StringBuilder and StringBuffer types to two shared
 * adapters and declines every other type with null. Each adapter reads one JSON string into a new
 * builder of its type. It writes the builder's current text through toString as a JSON string
 * value. The adapters hold no state, so the same instance is returned for every request.
 */
package com.ixsalia.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public class StringBuilderJsonAdapters {
  public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
    @Override public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations,
                                      Moshi moshi) {
      Class<?> rawType = Types.getRawType(type);
      if (!annotations.isEmpty()) return null;
      if (rawType == StringBuilder.class) {
        // The static adapter fields are read when create is called, not when FACTORY is built, so
        // they are already set by then.
        return builderAdapter;
      } else if (rawType == StringBuffer.class) {
        return bufferAdapter;
      } else {
        return null;
      }
    }
  };

  private static final JsonAdapter<StringBuilder> builderAdapter = new JsonAdapter<StringBuilder>() {
    @Override public StringBuilder fromJson(JsonReader reader) throws IOException {
      // These adapters are not wrapped with nullSafe, so a JSON null here makes nextString throw
      // instead of yielding a null builder.
      return new StringBuilder(reader.nextString());
    }

    @Override public void toJson(JsonWriter writer, StringBuilder value)
        throws IOException {
      writer.value(value.toString());
    }

    @Override public String toString() {
      return "JsonAdapter(StringBuilder)";
    }
  };

  private static final JsonAdapter<StringBuffer> bufferAdapter = new JsonAdapter<StringBuffer>() {
    @Override public StringBuffer fromJson(JsonReader reader) throws IOException {
      return new StringBuffer(reader.nextString());
    }

    @Override public void toJson(JsonWriter writer, StringBuffer value)
        throws IOException {
      writer.value(value.toString());
    }

    @Override public String toString() {
      return "JsonAdapter(StringBuffer)";
    }
  };
}
