package com.torvonia.data.source.disruption;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Stored in table disruption. The id is a hash of the content (see DisruptionParser), so the same
 * disruption fetched twice gets the same id.
 */
@Entity(tableName = "disruption")
public class DisruptionEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String id;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "description")
    private String description;

    @ColumnInfo(name = "link")
    private String link;

    @ColumnInfo(name = "line_code")
    private String lineCode;

    @ColumnInfo(name = "read_by_user")
    private boolean readByUser;

    public DisruptionEntity(@NonNull String id, String title, String description, String link) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.link = link;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public boolean isReadByUser() {
        return readByUser;
    }

    public void setReadByUser(boolean readByUser) {
        this.readByUser = readByUser;
    }

    /**
     * Equal when the ids are equal. The other fields are left out on purpose: saving de-duplicates
     * through a HashSet and start-up compares local and remote lists with contains(), and a stored
     * row that the user has read must still match its fresh remote copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisruptionEntity that = (DisruptionEntity) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
