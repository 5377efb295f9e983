/*
 * Reads a party size from JSON as either an array or an object, and always writes it back as a
 * two-element array, so object input comes out in array form.
 */
package com.caldavio.connect.gson;

import com.caldavio.connect.schema.Activity;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Serializes party size, which can be supplied as a GSON object or a list of integers.
 */
public class PartySizeTypeAdapter extends TypeAdapter<Activity.Party.Size> {
  @Override
  public Activity.Party.Size read(JsonReader in) throws IOException {
    // The array must hold exactly two integers, current then max; fewer or more makes the reader
    // throw.
    switch (in.peek()) {
      case BEGIN_ARRAY:
        in.beginArray();
        int current = in.nextInt();
        int max = in.nextInt();
        Activity.Party.Size size = new Activity.Party.Size(current, max);
        in.endArray();
        return size;
      case BEGIN_OBJECT:
        // A key missing from the object keeps -1, so {"current": 2} reads as current 2, max -1.
        int currentValue = -1;
        int maxValue = -1;

        in.beginObject();
        while (in.hasNext()) {
          switch (in.nextName()) {
            case "current":
              currentValue = in.nextInt();
              break;
            case "max":
              maxValue = in.nextInt();
              break;
            // Unknown keys are skipped so extra fields don't break parsing.
            default:
              in.skipValue();
          }
        }
        in.endObject();

        return new Activity.Party.Size(currentValue, maxValue);
      default:
        throw new IOException("invalid party size gson");
    }
  }

  @Override
  public void write(JsonWriter out, Activity.Party.Size size) throws IOException {
    // Current 2 and max 4 are written as [2,4].
    out.beginArray();
      out.value(size.current);
      out.value(size.max);
    out.endArray();
  }
}
