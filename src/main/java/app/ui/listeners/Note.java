/*
 * Holds one note as Gson reads it, with each field bound to the JSON key in its SerializedName
 * annotation, plus a flagged field that the constructor does not set. Equality and hashing depend
 * only on currVersionId, so notes with the same version ID count as the same entry in sets, maps
 * and list lookups whatever their other fields hold.
 */
package app.ui.listeners;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class Note {
    @SerializedName("objectId")
    public int objectId;
    @SerializedName("type")
    public int type;
    @SerializedName("noteType")
    public String noteType;
    @SerializedName("isOwner")
    public boolean isOwner;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("info")
    public String info;
    @SerializedName("stats")
    public String stats;
    @SerializedName("locationType")
    public int locationType;
    @SerializedName("author")
    public String author;
    @SerializedName("labels")
    public String labels;
    @SerializedName("voteInfo")
    public String voteInfo;
    @SerializedName("content")
    public String content;
    @SerializedName("ttl")
    public String ttl;
    @SerializedName("location")
    public Location location;
    @SerializedName("replyTo")
    public String replyTo;
    @SerializedName("replyGroup")
    public String replyGroup;
    @SerializedName("callBack")
    public String callBack;
    @SerializedName("firstButtonAction")
    public String firstButtonAction;
    @SerializedName("secondButtonAction")
    public String secondButtonAction;
    @SerializedName("isSeen")
    public boolean isSeen;
    /**
     * The JSON key is "currVersionID" with a capital ID, unlike the field name; this value alone
     * decides equals and hashCode.
     */
    @SerializedName("currVersionID")
    public String currVersionId;
    @SerializedName("postRange")
    public int postRange;
    @SerializedName("title")
    public String title;
    @SerializedName("userRating")
    public String userRating;
    @SerializedName("postType")
    public int postType;
    @SerializedName("isCustomLabelSet")
    public boolean isCustomLabelSet;
    @SerializedName("customLabelAuthorRole")
    public int customLabelAuthorRole;
    @SerializedName("customLabelRating")
    public String customLabelRating;

    /**
     * Not a constructor parameter, so it starts false and changes only by direct assignment.
     */
    public boolean flagged;

    /**
     * Copies each argument into the field of the same name; flagged keeps its default.
     */
    public Note(int objectId,
                int type,
                String noteType,
                boolean isOwner,
                String imageUrl,
                String info,
                String stats,
                int locationType,
                String author,
                String labels,
                String voteInfo,
                String content,
                String ttl,
                Location location,
                String replyTo,
                String replyGroup,
                String callBack,
                String firstButtonAction,
                String secondButtonAction,
                boolean isSeen,
                String currVersionId,
                int postRange,
                String title,
                String userRating,
                int postType,
                boolean isCustomLabelSet,
                int customLabelAuthorRole,
                String customLabelRating) {
        this.objectId = objectId;
        this.type = type;
        this.noteType = noteType;
        this.isOwner = isOwner;
        this.imageUrl = imageUrl;
        this.info = info;
        this.stats = stats;
        this.locationType = locationType;
        this.author = author;
        this.labels = labels;
        this.voteInfo = voteInfo;
        this.content = content;
        this.ttl = ttl;
        this.location = location;
        this.replyTo = replyTo;
        this.replyGroup = replyGroup;
        this.callBack = callBack;
        this.firstButtonAction = firstButtonAction;
        this.secondButtonAction = secondButtonAction;
        this.isSeen = isSeen;
        this.currVersionId = currVersionId;
        this.postRange = postRange;
        this.title = title;
        this.userRating = userRating;
        this.postType = postType;
        this.isCustomLabelSet = isCustomLabelSet;
        this.customLabelAuthorRole = customLabelAuthorRole;
        this.customLabelRating = customLabelRating;
    }

    @Override
    public boolean equals(Object obj) {
        // The order matters: null and non-Note objects fail the instanceof test first, the same
        // instance is equal even with a null ID, and the exact-class check makes every subclass
        // instance unequal.
        if(!(obj instanceof Note))
            return false;
        if (this == obj)
            return true;
        if(obj.getClass() != Note.class)
            return false;
        Note note = (Note) obj;
        // Two distinct notes are equal only when both IDs are non-null and equal; a note with a
        // null ID never equals another instance.
        return currVersionId != null && currVersionId.equals(note.currVersionId);
    }

    @Override
    public int hashCode() {
        // Only currVersionId feeds the hash, which matches equals, so equal notes get equal
        // hashes; a null ID gives 17 * 31 = 527.
        int result = 17;
        result = 31 * result + (currVersionId == null ? 0 : currVersionId.hashCode());
        return result;
    }
}
