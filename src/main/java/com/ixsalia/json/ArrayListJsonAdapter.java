/*
 * Moshi factory and adapter that turn JSON arrays into ArrayList values and write collections back
 * as JSON arrays. The factory accepts only an ArrayList type with no qualifier annotations. It
 * builds the adapter through createCollectionAdapter, which asks Moshi for the adapter of the
 * element type. The result is wrapped with nullSafe, so a JSON null maps to a null list and back.
 * fromJson fills a fresh collection from newCollection by delegating each array item to the
 * element adapter; toJson walks the collection the same way.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A JsonAdapter for ArrayList.
 */
public abstract class ArrayListJsonAdapter<C extends Collection<T>, T> extends JsonAdapter<C> {
  public static final Factory FACTORY = new Factory() {
    @Override public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
      Class<?> rawType = Types.getRawType(type);
      // Qualified types are declined with null, so Moshi can offer them to the next factory in its
      // chain.
      if (!annotations.isEmpty()) return null;
      if (rawType == ArrayList.class) {
        return createCollectionAdapter(type, moshi).nullSafe();
      }
      return null;
    }
  };

  private final JsonAdapter<T> elementAdapter;

  private ArrayListJsonAdapter(JsonAdapter<T> elementAdapter) {
    this.elementAdapter = elementAdapter;
  }

  @Override public String toString() {
    return elementAdapter + ".collection()";
  }

  static <T> JsonAdapter<Collection<T>> createCollectionAdapter(
          Type type, Moshi moshi) {
    // For ArrayList<String> this resolves to String, so every array item is read and written with
    // Moshi's String adapter.
    Type elementType = Types.collectionElementType(type, Collection.class);
    JsonAdapter<T> elementAdapter = moshi.adapter(elementType);
    return new ArrayListJsonAdapter<Collection<T>, T>(elementAdapter) {
      @Override Collection<T> newCollection() {
        return new ArrayList<T>();
      }
    };
  }

  /**
   * A new collection is requested on each fromJson call, so decoded results never share storage.
   */
  abstract C newCollection();

  @Override public C fromJson(JsonReader r) throws IOException {
    C result = newCollection();
    r.beginArray();
    while (r.hasNext()) {
      // Items are appended in array order; a JSON null item is handed to the element adapter like
      // any other value.
      result.add(elementAdapter.fromJson(r));
    }
    r.endArray();
    return result;
  }

  @Override public void toJson(JsonWriter w, C value) throws IOException {
    w.beginArray();
    for (T element : value) {
      elementAdapter.toJson(w, element);
    }
    w.endArray();
  }
}
