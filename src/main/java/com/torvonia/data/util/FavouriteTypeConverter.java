/*
 * Converts a list of strings to and from JSON array text with Gson. A TypeToken fixes the element
 * type as List<String>, so for example ["a","b"] round-trips to the list [a, b].
 */
package com.torvonia.data.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FavouriteTypeConverter {

    public static List<String> stringToStringList(String value) {
        Type listType = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    public static String stringListToString(List<String> contents) {
        Type listType = new TypeToken<List<String>>() {}.getType();
        return new Gson().toJson(contents, listType);
    }

}
