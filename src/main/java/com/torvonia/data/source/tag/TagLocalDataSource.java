/*
 * Serves tag requests from the local database on AsyncTasks, doing the database work in
 * doInBackground and reporting results through callbacks in onPostExecute. Reading joins tags to
 * favourites: for each favourite, its tags are loaded and given that favourite's line name, origin
 * and destination. Updating replaces one favourite's tags by deleting them all and inserting the
 * new ones, then reports the whole tag table. Deleting by favourite also reports the whole table.
 * Each public method starts a new task and returns at once, so results arrive only through the
 * callbacks.
 */
package com.torvonia.data.source.tag;

import android.os.AsyncTask;

import com.valrarix.utilities.LineUtils;
import com.torvonia.data.TagRepository;
import com.torvonia.data.source.favourite.FavouriteDao;
import com.torvonia.data.source.favourite.FavouriteEntity;

import java.util.LinkedList;
import java.util.List;

public class TagLocalDataSource implements TagRepository {

    private final TagDao tagDao;
    private final FavouriteDao favouriteDao;

    public TagLocalDataSource(TagDao tagDao, FavouriteDao favouriteDao) {
        this.tagDao = tagDao;
        this.favouriteDao = favouriteDao;
    }

    @Override
    public void getAllTags(GetTagsCallback callback) {
        new GetAllTags(tagDao, favouriteDao, callback).execute();
    }

    @Override
    public void updateTags(int favId, List<TagEntity> tagEntities, TagsUpdatedCallback callback) {
        new UpdateTags(tagDao, favId, tagEntities, callback).execute();
    }

    @Override
    public void deleteTagsByFavId(int favId, TagsUpdatedCallback callback) {
        // favId is passed as the task's execute argument rather than through the constructor, and
        // is read back as favId[0].
        new DeleteTagsByFavId(tagDao, callback).execute(favId);
    }

    /**
     * A static nested class holds no reference to the enclosing data source.
     */
    private static class GetAllTags extends AsyncTask<Void, Void, List<TagEntity>> {

        private TagDao tagDao;
        private FavouriteDao favouriteDao;
        private GetTagsCallback callback;

        GetAllTags(TagDao tagDao, FavouriteDao favouriteDao, GetTagsCallback callback) {
            this.tagDao = tagDao;
            this.favouriteDao = favouriteDao;
            this.callback = callback;
        }

        @Override
        protected List<TagEntity> doInBackground(Void... nothing) {
            List<TagEntity> allTags = new LinkedList<>();
            List<FavouriteEntity> allFavourites = favouriteDao.getAll();
            // The loop starts from favourites, so tags whose favourite id matches no favourite row
            // are never returned.
            for (FavouriteEntity favourite : allFavourites) {
                List<TagEntity> tagsByFavId = tagDao.getTagsByFavouriteId(favourite.getId());
                for (TagEntity tag: tagsByFavId) {
                    // The favourite stores a line code; it is turned into a line name before being
                    // attached to the tag.
                    tag.setLineName(LineUtils.lineCodeToName(favourite.getLineCode()));
                    tag.setOrigin(favourite.getOrigin());
                    tag.setDestination(favourite.getDestination());
                    allTags.add(tag);
                }
            }
            // The DAOs are cleared once read, so the finished task stops holding them. The tags
            // are reported in onPostExecute on the main thread, as the other two tasks do.
            tagDao = null;
            favouriteDao = null;
            return allTags;
        }

        @Override
        protected void onPostExecute(List<TagEntity> allTags) {
            // The callback is cleared after use, so the finished task keeps no reference to it.
            callback.gotTags(allTags);
            callback = null;
        }

    }

    private static class UpdateTags extends AsyncTask<Void, Void, List<TagEntity>> {

        private TagDao tagDao;
        private int favId;
        private List<TagEntity> tags;
        private TagsUpdatedCallback callback;

        UpdateTags(TagDao tagDao, int favId, List<TagEntity> tags, TagsUpdatedCallback callback) {
            this.tagDao = tagDao;
            this.favId = favId;
            this.tags = tags;
            this.callback = callback;
        }

        @Override
        protected List<TagEntity> doInBackground(Void... nothing) {
            // Deleting first means the favourite ends up with exactly the matching tags given. For
            // example, favId 3 with tags for favourites 3, 3 and 5 leaves two rows for favourite
            // 3, and favourite 5 is not touched.
            tagDao.deleteAllByFavId(favId);
            for (TagEntity tag : tags) {
                if (!tag.getFavouriteId().equals(favId)) {
                    continue;
                }
                // Each insert commits in its own transaction. If one aborts, the earlier deletion
                // and inserts are already committed.
                tagDao.insert(tag);
            }
            // Returns every tag in the table, not just those for favId. These rows come straight
            // from getAll, so their line name, origin and destination are null.
            return tagDao.getAll();
        }

        @Override
        protected void onPostExecute(List<TagEntity> result) {
            callback.tagsUpdated(result);
        }

    }

    private static class DeleteTagsByFavId extends AsyncTask<Integer, Void, List<TagEntity>> {

        private TagDao tagDao;
        private TagsUpdatedCallback callback;

        DeleteTagsByFavId(TagDao tagDao, TagsUpdatedCallback callback) {
            this.tagDao = tagDao;
            this.callback = callback;
        }

        @Override
        protected List<TagEntity> doInBackground(Integer... favId) {
            tagDao.deleteAllByFavId(favId[0]);
            // As in UpdateTags, the result is the full tag table, without the favourite details
            // that GetAllTags attaches.
            return tagDao.getAll();
        }

        @Override
        protected void onPostExecute(List<TagEntity> result) {
            callback.tagsUpdated(result);
        }

    }

}
