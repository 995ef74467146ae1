/*
 * Stand-in for the Pushwoosh SDK's tag builders (the SDK is served by no registry).
 */
package com.pushwoosh.tags;

import java.util.ArrayList;
import java.util.List;

public final class Tags {
    private Tags() {}

    public static TagsBundle listTag(String key, List<String> values) {
        TagsBundle bundle = new TagsBundle();
        bundle.put(key, new ArrayList<>(values));
        return bundle;
    }
}
