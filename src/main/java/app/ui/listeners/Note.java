package app.ui.listeners;

import android.location.Location;

import e.h.d.x.b_2;

/**
 * Plain data row built in full by the constructor.
 */
public class Note {
    @b_2("objectId")
    public int objectId;
    @b_2("type")
    public int type;
    @b_2("noteType")
    public String noteType;
    @b_2("isOwner")
    public boolean isOwner;
    @b_2("imageUrl")
    public String imageUrl;
    @b_2("info")
    public String info;
    @b_2("stats")
    public String stats;
    @b_2("locationType")
    public int locationType;
    @b_2("author")
    public String author;
    @b_2("labels")
    public String labels;
    @b_2("voteInfo")
    public String voteInfo;
    @b_2("content")
    public String content;
    @b_2("ttl")
    public String ttl;
    @b_2("location")
    public Location location;
    @b_2("replyTo")
    public String replyTo;
    @b_2("replyGroup")
    public String replyGroup;
    @b_2("callBack")
    public String callBack;
    @b_2("firstButtonAction")
    public String firstButtonAction;
    @b_2("secondButtonAction")
    public String secondButtonAction;
    @b_2("isSeen")
    public boolean isSeen;
    /**
     * The key string is "currVersionID", which differs in case from the field name.
     */
    @b_2("currVersionID")
    public String currVersionId;
    @b_2("postRange")
    public int postRange;
    @b_2("title")
    public String title;
    @b_2("userRating")
    public String userRating;
    @b_2("postType")
    public int postType;
    @b_2("isCustomLabelSet")
    public boolean isCustomLabelSet;
    @b_2("customLabelAuthorRole")
    public int customLabelAuthorRole;
    @b_2("customLabelRating")
    public String customLabelRating;

    /**
     * flagged has no key annotation, unlike every other field. The constructor never sets it, so
     * it starts false.
     */
    public boolean flagged;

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

    /**
     * Identity rests on currVersionId alone. Two distinct notes whose currVersionId is null are
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Note))
            return false;
        if (this == obj)
            return true;
        // This is an exact class check, so a subclass instance never equals a Note even with the
        // same version id.
        if(obj.getClass() != Note.class)
            return false;
        Note note = (Note) obj;
        return currVersionId != null && currVersionId.equals(note.currVersionId);
    }

    @Override
    public int hashCode() {
        // The hash uses only currVersionId, matching equals. A null id gives 31 * 17 + 0 = 527.
        int result = 17;
        result = 31 * result + (currVersionId == null ? 0 : currVersionId.hashCode());
        return result;
    }
}
