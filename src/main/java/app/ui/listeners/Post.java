/*
 * Holds one post whose fields Gson fills from the JSON keys given in @SerializedName, plus a local
 * selected flag. Equality and hashing rest only on currVersionId, so two Post objects with the
 * same current version ID count as the same post in sets and maps.
 */
package app.ui.listeners;

import com.google.gson.annotations.SerializedName;

public class Post {
    /**
     * Some JSON keys differ from the field names: "isOwner" maps to owner and "currVersionID" to
     * currVersionId.
     */
    @SerializedName("serviceId")
    public int serviceId;
    @SerializedName("isOwner")
    public boolean owner;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("author")
    public String author;
    @SerializedName("labels")
    public String labels;
    @SerializedName("voteInfo")
    public String voteInfo;
    @SerializedName("cost")
    public String cost;
    @SerializedName("description")
    public String description;
    @SerializedName("ttl")
    public String ttl;
    @SerializedName("replyTo")
    public String replyTo;
    @SerializedName("reviewGroup")
    public String reviewGroup;
    @SerializedName("firstButtonAction")
    public String firstButtonAction;
    @SerializedName("secondButtonAction")
    public String secondButtonAction;
    @SerializedName("currVersionID")
    public String currVersionId;
    @SerializedName("startVersionID")
    public String startVersionId;
    @SerializedName("title")
    public String title;
    /**
     * The constructor doesn't set selected, so a new post starts with it false.
     */
    public boolean selected;

    public Post(int serviceId, int userId, boolean owner, String imageUrl, String author, String labels,
                 String voteInfo, String cost, String description, String ttl, String replyTo, String
                reviewGroup, String firstButtonAction, String secondButtonAction, String currVersionId,
                String startVersionId, String title, String flagEmote) {
        this.serviceId = serviceId;
        this.owner = owner;
        this.imageUrl = imageUrl;
        this.author = author;
        this.labels = labels;
        this.voteInfo = voteInfo;
        this.cost = cost;
        this.description = description;
        this.ttl = ttl;
        this.replyTo = replyTo;
        this.reviewGroup = reviewGroup;
        this.firstButtonAction = firstButtonAction;
        this.secondButtonAction = secondButtonAction;
        this.currVersionId = currVersionId;
        this.startVersionId = startVersionId;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null.
        if (!(obj instanceof Post)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Comparing the exact class means an instance of a Post subclass is never equal to a Post.
        if (obj.getClass() != Post.class) {
            return false;
        }
        final Post other = (Post) obj;
        // Two distinct posts with a null currVersionId are never equal; only the same instance
        // passes, through the identity check above.
        return ((this.currVersionId != null) && (this.currVersionId.equals(other.currVersionId)));
    }

    @Override
    public int hashCode() {
        int result = 17;
        int f = 31;
        // This is 31 * 17 plus the ID's hash, so a null ID hashes to 527. It stays consistent with
        // equals because equal posts share the same currVersionId.
        result = f * result + (this.currVersionId == null ? 0 : this.currVersionId.hashCode());
        return result;
    }
}
