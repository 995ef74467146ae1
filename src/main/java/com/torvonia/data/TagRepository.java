/*
 * Declares tag storage for favourites: load all tags, update a favourite's tags by its id, or
 * delete them, with each change reported through TagsUpdatedCallback.
 */
package com.torvonia.data;

import com.torvonia.data.source.tag.TagEntity;

import java.util.List;

public interface TagRepository {
    interface TagsUpdatedCallback {
        void tagsUpdated(List<TagEntity> newTags);
    }

    interface GetTagsCallback {
        void gotTags(List<TagEntity> tags);
    }

    void getAllTags(GetTagsCallback callback);
    void updateTags(int favouriteId, List<TagEntity> newTags, TagsUpdatedCallback callback);
    void deleteTagsByFavId(int favouriteId, TagsUpdatedCallback callback);
}
