/*
 * Converts IDs held as JSON strings to Long and back, so "123" reads as 123L and writes as "123";
 * a non-numeric string makes Long.parseLong throw NumberFormatException.
 */
package com.caldavio.connect.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Marshalls string snowflakes into Long and vice-versa
 */
public class SnowflakeTypeAdapter extends TypeAdapter<Long> {
  @Override
  public Long read(JsonReader in) throws IOException {
    return Long.parseLong(in.nextString());
  }

  @Override
  public void write(JsonWriter out, Long value) throws IOException {
    out.value(value.toString());
  }
}
