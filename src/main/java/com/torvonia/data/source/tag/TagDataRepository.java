/*
 * Passes every tag request straight to the local source given in the constructor, with no caching
 * or checks of its own. Results reach the callbacks however that source delivers them.
 */
package com.torvonia.data.source.tag;

import com.torvonia.data.TagRepository;

import java.util.List;

public class TagDataRepository implements TagRepository {

    private final TagRepository tagLocalDataSource;

    public TagDataRepository(TagRepository tagLocalDataSource) {
        this.tagLocalDataSource = tagLocalDataSource;
    }

    @Override
    public void getAllTags(GetTagsCallback callback) {
        tagLocalDataSource.getAllTags(callback);
    }

    @Override
    public void updateTags(int favId, List<TagEntity> tagEntities, TagsUpdatedCallback callback) {
        tagLocalDataSource.updateTags(favId, tagEntities, callback);
    }

    @Override
    public void deleteTagsByFavId(int favId, TagsUpdatedCallback callback) {
        tagLocalDataSource.deleteTagsByFavId(favId, callback);
    }
}
