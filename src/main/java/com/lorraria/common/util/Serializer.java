/*
 * Turns a Serializable value into a single line of Base64 text and back, using Java object
 * streams. Either direction reports every stream or class failure as an IllegalArgumentException.
 */
package com.lorraria.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from Base64 text.
 */
public class Serializer {
    public static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the stream's buffered block data; without it the array could hold an
            // incomplete object.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Checked stream errors become unchecked, so callers need no throws clause of their
            // own.
            throw new IllegalArgumentException(e);
        }
    }

    public static Object deserialize(String text) {
        try {
            // Text that is not valid Base64 makes the decoder throw IllegalArgumentException
            // before any object is read.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // An unknown class in the data ends up here too, along with truncated or corrupt
            // streams.
            throw new IllegalArgumentException(e);
        }
    }
}
