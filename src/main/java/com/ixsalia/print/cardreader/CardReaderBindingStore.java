/*
 * Keeps card reader bindings as the Base64 text of a Java-serialized ArrayList under one
 * preferences key. Every change reads the whole list, edits it and writes it back. There is one
 * instance per process, and its methods are synchronized on that instance, so a read-modify-write
 * in saveBinding or removeBinding does not interleave with another call made through this store.
 */
package com.ixsalia.print.cardreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved card reader bindings (which reader serves which card use), kept in the app's
 * preferences as one serialized list. A reader has at most one binding.
 */
public class CardReaderBindingStore {
    private static CardReaderBindingStore instance;
    private final SharedPreferences prefs;

    private CardReaderBindingStore(Context context) {
        // The application context is kept, so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("card_reader_bindings", Context.MODE_PRIVATE);
    }

    public static synchronized CardReaderBindingStore getInstance(Context context) {
        if (instance == null) {
            instance = new CardReaderBindingStore(context);
        }
        return instance;
    }

    /** The saved bindings; empty when none are saved or they can't be read. */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<ReaderBinding> getBindings() {
        String data = prefs.getString("bindings", null);
        if (data == null) {
            return new ArrayList<>();
        }
        // Any failure to decode or deserialize gives an empty list, and the next save then
        // overwrites the unreadable data.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
            return (ArrayList<ReaderBinding>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public synchronized void saveBindings(List<ReaderBinding> bindings) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The bindings are copied into an ArrayList so the stored type matches the cast in
            // getBindings.
            out.writeObject(new ArrayList<>(bindings));
            out.flush();
            // apply writes to disk in the background, but the preferences in memory change at
            // once, so the next getBindings sees the new list.
            prefs.edit().putString("bindings", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (java.io.IOException e) {
            // An I/O failure while serializing is raised as an unchecked IllegalStateException.
            throw new IllegalStateException("card reader bindings can't be stored", e);
        }
    }

    /** Saves the binding in place of the reader's earlier one. */
    public synchronized void saveBinding(ReaderBinding binding) {
        ArrayList<ReaderBinding> bindings = getBindings();
        // Bindings are matched by their reader's identifier rather than by equals, so a changed
        // binding still replaces the reader's old one.
        removeReader(bindings, binding);
        bindings.add(binding);
        saveBindings(bindings);
    }

    public synchronized void removeBinding(ReaderBinding binding) {
        ArrayList<ReaderBinding> bindings = getBindings();
        removeReader(bindings, binding);
        saveBindings(bindings);
    }

    private static void removeReader(List<ReaderBinding> bindings, ReaderBinding binding) {
        String id = binding.getReader().getIdentifier();
        // The loop walks backwards so that a removal doesn't skip the next element, and every
        // match is removed.
        for (int i = bindings.size() - 1; i >= 0; i--) {
            if (bindings.get(i).getReader().getIdentifier().equals(id)) {
                bindings.remove(i);
            }
        }
    }
}
