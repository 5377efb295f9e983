/*
 * Base Gson adapter that writes any IntEnum value as its bare integer; reading is left to each
 * concrete subclass.
 */
package com.caldavio.connect.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes an enumeration as its integer value.
 */
public abstract class IntEnumTypeAdapter<E extends IntEnumTypeAdapter.IntEnum> extends TypeAdapter<E> {
  public interface IntEnum {
    int getIntValue();
  }

  @Override
  public void write(JsonWriter out, E value) throws IOException {
    out.value(value.getIntValue());
  }
}
