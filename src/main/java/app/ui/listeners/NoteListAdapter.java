/*
 * Displays a list of notes as expandable Material cards and lets the list be narrowed by a text
 * query. onCreateViewHolder inflates one row layout per holder; bind then clears the recycled row
 * with resetViews and fills it from visibleNotes at the given position, using the note's flagged
 * field as its expanded state. Clicks on the row or its buttons go to a NoteActionListener with
 * the holder's current position and note, and a row click also flips flagged and rebinds that row.
 * The filter rebuilds visibleNotes in place from the allNotes snapshot, so both lists and the
 * notes' flagged and isSeen fields are state shared by binding, clicks and filtering.
 */
package app.ui.listeners;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;
import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import e.j.a.follow.PersonBlockStore;
import app.label.LabelHelper;
import app.label.TagFilter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds untyped RecyclerView.ViewHolder instances, so onBindViewHolder casts each holder to
 * ServiceViewHolderBase; every holder this adapter creates is a NoteViewHolder, which satisfies
 * that cast.
 */
public class NoteListAdapter extends RecyclerView.Adapter implements Filterable {
    public static final String TAG = NoteListAdapter.class.getSimpleName();
    public static final String LOG_TAG = NoteListAdapter.TAG;
    /**
     * Resolves to "NoteListAdapter.note_seen"; sent through LocalBroadcastManager with no extras
     * when a note is bound while its isSeen is false.
     */
    public static final String ACTION_NOTE_SEEN = LOG_TAG + ".note_seen";

    /**
     * Handed to each NoteViewHolder when it is created, so replacing this field afterwards only
     * reaches holders created later.
     */
    public NoteActionListener listener;
    /**
     * The caller's list itself, not a copy: publishResults clears and refills it, so filtering
     * changes the list the caller passed in, and getItemCount and bind read from it.
     */
    public List<Note> visibleNotes;
    /**
     * Snapshot taken in the constructor that the filter always searches; notes added to
     * visibleNotes later are not in it and are dropped when the next filter result replaces
     * visibleNotes.
     */
    public List<Note> allNotes;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ServiceViewHolderBase) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflates the same list_note layout whatever viewType is, and hands the adapter's current
        // listener to the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_note, parent, false);
        return new NoteViewHolder(view, listener);
    }

    /**
     * Callbacks for row and button clicks; each receives the position last bound into the clicked
     * holder and the note bound with it, both read at the moment of the click.
     */
    public interface NoteActionListener {
        void onFollow(int position, Note item);
        void onVoteInfo(int position, Note item);
        void onReport(int position, Note item);
        /**
         * action is one of the fixed strings the holder's buttons send: REPLY, REPLY-ALL, EDIT,
         * CANCEL, RE-POST or DELETE.
         */
        void onAction(int position, Note item, String action);
        void onPhone(int position, Note item);
        void onServices(int position, Note item);
        /**
         * tag is the whole trimmed label stored as the chip's tag, not the shortened text shown on
         * the chip.
         */
        void onTagClick(int position, Note item, String tag);
        void onNoteClick(int position, Note item);
        /**
         * Called by the read and share buttons with the card while its sub item is hidden; the
         * holder restores the sub item after the call returns.
         */
        void onRead(int position, Note item, MaterialCardView cardView);
        void onShare(int position, Note item, MaterialCardView cardView);
    }

    public NoteListAdapter(List<Note> _visibleNotes, NoteActionListener listener) {
        this.visibleNotes = _visibleNotes;
        // The ArrayList copy constructor copies the element references, so allNotes keeps its own
        // size and order when visibleNotes is cleared by the filter, while the Note objects
        // themselves stay shared.
        this.allNotes = new ArrayList<Note>(_visibleNotes);
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return visibleNotes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for each row whenever the list has notes and 0 otherwise; onCreateViewHolder
        // ignores the value, so every row uses the same layout.
        if (visibleNotes != null && visibleNotes.size() > 0) {
            return 1;
        }

        return 0;
    }

    /**
     * Holds the views of one card and is rebound on recycling; the click handlers are set up once
     * in the constructor and read the position and note fields when they fire, so they act on
     * whatever bind last stored.
     */
    public class NoteViewHolder extends ServiceViewHolderBase implements View.OnClickListener {
        public NoteActionListener listener;
        /**
         * Note currently bound; set in bind from visibleNotes and read by the click handlers.
         */
        public Note note;

        public MaterialCardView cardView;
        public ImageView followImage;
        public MaterialButton userRating;
        public TextView customInfo, customStats;
        public ImageView locationType;
        public ImageView pinNote;
        public ImageView moreInfo;
        public ShapeableImageView previewImage, expandedImage;

        public TextView voteInfo;
        public ImageView voteDetails;
        public TextView customTitle;
        public ImageView expandCollapse;
        public ChipGroup tagGroup;
        public TextView contentShort, contentFull;
        public View subItem;

        public MaterialButton replyButton, replyAllButton, editButton, cancelButton;
        public MaterialButton repostButton, deleteButton, phoneButton, servicesButton, reportButton;
        public MaterialButton shareButton, readButton;

        public NoteViewHolder(View view, NoteActionListener listener) {
            super(view);

            this.cardView =  view.findViewById(R.id.listrow);
            this.followImage =  view.findViewById(R.id.follow_person);
            this.userRating = view.findViewById(R.id.user_rating);
            this.customInfo = view.findViewById(R.id.custom_info);
            this.customStats = view.findViewById(R.id.custom_stats);
            this.locationType = view.findViewById(R.id.location_type);
            this.pinNote = view.findViewById(R.id.pin_note);
            this.moreInfo = view.findViewById(R.id.more_info);
            this.previewImage = view.findViewById(R.id.preview);
            // Preview and expanded images get their corner radii from separate dimension
            // resources; each shape model is rebuilt from the view's existing one with only the
            // corners changed.
            float radius = view.getContext().getResources().getDimension(R.dimen.preview_image_corner_radius);
            previewImage.setShapeAppearanceModel(
                    previewImage.getShapeAppearanceModel().toBuilder()
                            .setAllCorners(0, radius)
                            .build());
            this.expandedImage =  view.findViewById(R.id.expanded_image);
            radius = view.getContext().getResources().getDimension(R.dimen.image_corner_radius);
            expandedImage.setShapeAppearanceModel(
                    expandedImage.getShapeAppearanceModel().toBuilder()
                            .setAllCorners(0, radius)
                            .build());

            this.voteInfo = view.findViewById(R.id.vote_info);
            this.voteDetails = view.findViewById(R.id.vote_details);
            this.customTitle = view.findViewById(R.id.custom_title);
            this.expandCollapse = view.findViewById(R.id.note_expand_collapse);
            this.tagGroup = view.findViewById(R.id.tag_group);
            this.contentShort = view.findViewById(R.id.custom_content_short);
            this.contentFull = view.findViewById(R.id.custom_content_full);

            this.replyButton = view.findViewById(R.id.replyButton);
            this.replyAllButton = view.findViewById(R.id.replyAllButton);
            this.editButton = view.findViewById(R.id.editButton);
            this.cancelButton = view.findViewById(R.id.cancelButton);
            this.repostButton = view.findViewById(R.id.repostButton);
            this.deleteButton = view.findViewById(R.id.deleteButton);
            this.phoneButton = view.findViewById(R.id.phoneButton);
            this.servicesButton = view.findViewById(R.id.servicesButton);
            this.reportButton = view.findViewById(R.id.reportButton);

            this.shareButton = view.findViewById(R.id.shareButton);
            this.readButton = view.findViewById(R.id.readButton);
            this.subItem = view.findViewById(R.id.sub_item);

            this.listener = listener;
            // Makes the whole card clickable; the holder's onClick toggles the note's expansion.
            view.setOnClickListener(this);

            // Images and buttons start hidden here and are hidden again by resetViews and bind,
            // which decide per note what to show.
            followImage.setVisibility(View.GONE);
            // Both the follow icon and the user rating button report onFollow, using the position
            // and note fields as they are at click time.
            followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFollow(position, note);
                }
            });
            this.userRating.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFollow(position, note);
                }
            });

            previewImage.setVisibility(View.GONE);
            expandedImage.setVisibility(View.GONE);

            this.voteInfo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVoteInfo(position, note);
                }
            });
            this.voteDetails.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVoteInfo(position, note);
                }
            });

            this.replyButton.setVisibility(View.GONE);
            // Each action button sends its own fixed action string through onAction; bind decides
            // which of them are visible.
            this.replyButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "REPLY");
                }
            });

            this.replyAllButton.setVisibility(View.GONE);
            this.replyAllButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "REPLY-ALL");
                }
            });

            editButton.setVisibility(View.GONE);
            editButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "EDIT");
                }
            });

            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "CANCEL");
                }
            });

            repostButton.setVisibility(View.GONE);
            repostButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "RE-POST");
                }
            });
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(position, note, "DELETE");
                }
            });
            this.phoneButton.setVisibility(View.GONE);
            this.phoneButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPhone(position, note);
                }
            });
            servicesButton.setVisibility(View.GONE);
            servicesButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onServices(position, note);
                }
            });
            this.reportButton.setVisibility(View.GONE);
            this.reportButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReport(position, note);
                }
            });
            shareButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The expanded state is read before the sub item is hidden, so the listener
                    // receives the card without its sub item.
                    boolean stateChange = note.flagged;
                    subItem.setVisibility(View.GONE);

                    listener.onShare(position, note, cardView);

                    // Visibility is restored from the flag captured before the call, so a change
                    // the listener makes to note.flagged does not show until the next bind.
                    subItem.setVisibility(stateChange? View.VISIBLE: View.GONE);
                }
            });
            readButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean stateChange = note.flagged;
                    subItem.setVisibility(View.GONE);

                    listener.onRead(position, note, cardView);

                    subItem.setVisibility(stateChange? View.VISIBLE: View.GONE);
                }
            });
        }

        /**
         * Returns every view to its empty defaults (recipient background, no images, "New" rating,
         * "+0" votes, no chips, collapsed arrow, action buttons hidden) so a recycled holder shows
         * nothing from the note it held before.
         */
        @Override
        public void resetViews() {
            cardView.setCardBackgroundColor(itemView.getContext().getResources().
                    getColor(R.color.note_recipient));
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            expandedImage.setImageDrawable(null);
            expandedImage.setVisibility(View.GONE);
            followImage.setVisibility(View.GONE);
            userRating.setText("New");
            customInfo.setText("");
            customStats.setText("");
            locationType.setVisibility(View.GONE);
            pinNote.setVisibility(View.GONE);
            moreInfo.setVisibility(View.GONE);
            // Chips are added anew on each bind, so old ones must be removed or they would pile up
            // across recycles.
            tagGroup.removeAllViews();
            voteInfo.setText("+0");
            customTitle.setText("");
            expandCollapse.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_expand_more_dark_grey));
            contentShort.setText("");
            contentFull.setText("");

            replyButton.setVisibility(View.GONE);
            replyAllButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            repostButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            servicesButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        }

        /**
         * Fills the holder from visibleNotes at position; the order matters because the label loop
         * computes labelRating, which the REPLY-ALL check further down depends on.
         */
        @Override
        public void bind(int position) {
            // Stored first so the click handlers created in the constructor report this position.
            this.position = position;
            resetViews();

            note = visibleNotes.get(position);
            // flagged doubles as the expanded state: when true it picks the collapse arrow and
            // shows the sub item, the full content and the expanded image; when false the short
            // content and preview show.
            boolean expandState = note.flagged;

            // Set expand/collapse button
            expandCollapse.setImageDrawable(itemView.getContext().getResources().getDrawable(
                    expandState? R.drawable.ic_expand_less_dark_grey: R.drawable.ic_expand_more_dark_grey));

            // The follow icon is shown only for notes the user does not own; its image and
            // transparency depend on whether PersonBlockStore.isFollowing reports note.replyTo.
            followImage.setVisibility(note.isOwner? View.GONE: View.VISIBLE);
            if (!note.isOwner) {
                if (PersonBlockStore.isFollowing(itemView.getContext(), note.replyTo)) {
                    followImage.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.person_check_black));
                    followImage.setAlpha(0.3f);
                } else {
                    followImage.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.person_follow_black));
                    followImage.setAlpha(0.16f);
                }
            }

            subItem.setVisibility(expandState? View.VISIBLE: View.GONE);

            contentShort.setVisibility( expandState? View.GONE: View.VISIBLE);
            contentFull.setVisibility( expandState? View.VISIBLE: View.GONE);

            previewImage.setVisibility(View.GONE);
            expandedImage.setVisibility(View.GONE);
            // Both image views load the same URL, but only the one matching the expanded state is
            // made visible; the preview is center-cropped and the expanded view is not.
            if (note.imageUrl != null) {
                if (expandState) {
                    expandedImage.setVisibility(View.VISIBLE);
                } else {
                    previewImage.setVisibility(View.VISIBLE);
                }

                Glide.with(itemView.getContext())
                        .load(note.imageUrl)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false from both callbacks lets Glide go on to put the
                            // result or error on the target itself.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .apply(RequestOptions.centerCropTransform())
                        .into(previewImage);
                Glide.with(itemView.getContext())
                        .load(note.imageUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(expandedImage);
            }

            // Text fields are set only when non-null; a null leaves the defaults written by
            // resetViews, such as "New" for the rating.
            String userInfo = note.userRating;
            if (userInfo != null) {
                userRating.setText(userInfo);
            }
            String info = note.info;
            if (info != null) {
                customInfo.setText(info);
            }
            String stats = note.stats;
            if (stats != null) {
                customStats.setText(stats);
            }

            locationType.setVisibility(View.GONE);
            // Types 1 to 4 each pick an icon and reveal the view; -1 or any other value leaves it
            // hidden.
            int type = note.locationType;
            // Stays -1 unless a valid custom label is rated in the chip loop; the REPLY-ALL check
            // treats -1 as outside its 1 to 3 range.
            int labelRating = -1;
            if (type != -1) {
                boolean isTypeExists = false;
                if (type == 1) {
                    isTypeExists = true;
                    locationType.setImageResource(R.drawable.ic_my_location_small);
                } else if (type == 2) {
                    isTypeExists = true;
                    locationType.setImageResource(R.drawable.ic_home_small);
                } else if (type == 3) {
                    isTypeExists = true;
                    locationType.setImageResource(R.drawable.ic_work_small);
                } else if (type == 4) {
                    isTypeExists = true;
                    locationType.setImageResource(R.drawable.family_help_small);
                }
                if (isTypeExists) {
                    locationType.setVisibility(View.VISIBLE);
                }
            }

            // labels is a comma-separated string; an empty string adds no chips, and each part is
            // trimmed, so " a, b" gives chips for "a" and "b".
            final String labels = note.labels;
            if ((labels != null) && !labels.equalsIgnoreCase("")) {
                String[] tagLabels = labels.split(",");
                if (tagLabels != null) {
                    for (String tagLabel : tagLabels) {
                        String busyWord = tagLabel.trim();
                        Chip chip = (Chip) LayoutInflater.from(itemView.getContext()).inflate(
                                R.layout.display_chip, tagGroup, false);
                        // With a custom label set, each valid entry updates labelRating (the last
                        // valid one wins) and is shown as customLabelRating, " - " and the
                        // extracted label, e.g. rating 5 gives "5 - " before the label; author
                        // roles 1, 2 and 4 add a badge icon, other roles none.
                        if (note.isCustomLabelSet && LabelHelper.isValidLabelEntry(busyWord)) {
                            labelRating = LabelHelper.getLabelRating(itemView.getContext(), busyWord);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(note.customLabelRating).append(" ").append("-").append(" ");
                            chip.setText(stringBuilder.append(TagFilter.extractTagLabel(busyWord)).toString());
                            if (note.customLabelAuthorRole == 1) {
                                chip.setChipIcon(itemView.getContext().getResources().getDrawable(R.drawable.ic_admin_badge));
                                chip.setChipStartPadding(10);
                                chip.setChipEndPadding(2);
                                chip.setChipIconSize(48);
                                chip.setTextStartPadding(10);
                            } else if (note.customLabelAuthorRole == 2) {
                                chip.setChipIcon(itemView.getContext().getResources().getDrawable(R.drawable.ic_verified_user));
                                chip.setChipStartPadding(10);
                                chip.setChipEndPadding(2);
                                chip.setChipIconSize(48);
                                chip.setTextStartPadding(10);
                            } else if (note.customLabelAuthorRole == 4) {
                                chip.setChipIcon(itemView.getContext().getResources().getDrawable(R.drawable.ic_moderator_badge));
                                chip.setChipStartPadding(10);
                                chip.setChipEndPadding(2);
                                chip.setChipIconSize(48);
                                chip.setTextStartPadding(10);
                            }
                        } else {
                            chip.setText(TagFilter.extractTagLabel(busyWord));
                        }
                        // The chip's tag keeps the full trimmed entry, which the click handler
                        // passes to onTagClick instead of the displayed text.
                        chip.setTag(busyWord);
                        chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        chip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String labelTag = ((Chip) view).getTag().toString();
                                listener.onTagClick(position, note, labelTag);
                            }
                        });
                        tagGroup.addView(chip);
                    }
                }
            }
            // note.title is written into the voteInfo view, and note.voteInfo further down into
            // customTitle.
            String title = note.title;
            if (title != null) {
                voteInfo.setText(title);
            }

            // Expiration comes from note.ttl via RippleUtil.parseTimestamp and is compared with
            // the current time in milliseconds.
            long curTime = 0l, expirationTime = 0l;
            expirationTime = RippleUtil.parseTimestamp(note.ttl);
            curTime = System.currentTimeMillis();

            pinNote.setVisibility(View.GONE);
            // Owner and recipient cards differ only in background color; both show the pin when
            // the note outlives the normal duration. With 24 hours the threshold is 24*60*60*1000
            // = 86,400,000 ms, so a note expiring 30 hours from now is pinned and one expiring in
            // 10 hours is not.
            if (note.isOwner) {
                cardView.setCardBackgroundColor(itemView.getContext().getResources().
                        getColor(R.color.note_sender));

                // The 60L literal makes the product long arithmetic, so large hour counts do not
                // wrap around as an int would.
                if ((expirationTime - curTime) > (RemoteConfigHelper.getNormalDurationTtlHours()*60L*60*1000)) {
                    pinNote.setVisibility(View.VISIBLE);
                }
            } else {
                cardView.setCardBackgroundColor(itemView.getContext().getResources().
                        getColor(R.color.note_recipient));

                if ((expirationTime - curTime) > (RemoteConfigHelper.getNormalDurationTtlHours()*60L*60*1000)) {
                    pinNote.setVisibility(View.VISIBLE);
                }
            }

            // A city note shows the star icon; type 2 overrides it with the storefront icon and
            // hides the pin even if the expiry check above showed it.
            moreInfo.setVisibility(View.GONE);
            if (note.noteType.equalsIgnoreCase("city")) {
                moreInfo.setImageResource(R.drawable.reach_star);
                moreInfo.setVisibility(View.VISIBLE);
            }
            if (note.type == 2) {
                moreInfo.setImageResource(R.drawable.storefront_profile);
                moreInfo.setVisibility(View.VISIBLE);
                pinNote.setVisibility(View.GONE);
            }

            String vote = note.voteInfo;
            if (vote != null) {
                customTitle.setText(vote);
            }

            // Both content views get the same text; which one shows was decided by the expanded
            // state above.
            String content = note.content;
            if (content != null) {
                contentShort.setText(content);
                contentFull.setText(note.content);
            }

            // All action buttons are hidden again, then at most one per action field is revealed.
            replyButton.setVisibility(View.GONE);
            replyAllButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            repostButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            servicesButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);

            // firstButtonAction is matched case-insensitively to EDIT, RE-POST or REPLY; any other
            // value shows none of them.
            String buttonAction = note.firstButtonAction;
            if (buttonAction != null) {
                if (buttonAction.equalsIgnoreCase("EDIT")) {
                    editButton.setVisibility(View.VISIBLE);
                } else if (buttonAction.equalsIgnoreCase("RE-POST")) {
                    repostButton.setVisibility(View.VISIBLE);
                } else if (buttonAction.equalsIgnoreCase("REPLY")) {
                    replyButton.setVisibility(View.VISIBLE);
                }
            }

            // CANCEL and DELETE never show for type 2 notes, and such a value falls through the
            // chain without showing anything. REPLY-ALL is hidden when a custom label rated 1 to 3
            // was found, e.g. labelRating 2 hides it while 4 or -1 shows it.
            buttonAction = note.secondButtonAction;
            if (buttonAction != null) {
                if (buttonAction.equalsIgnoreCase("CANCEL") && (note.type != 2)) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else if (buttonAction.equalsIgnoreCase("DELETE") && (note.type != 2)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (buttonAction.equalsIgnoreCase("REPLY-ALL")) {
                    // Hide reply all for custom labels rated 1 to 3
                    if (note.isCustomLabelSet && labelRating >= 1 && labelRating <= 3)
                        replyAllButton.setVisibility(View.GONE);
                    else
                        replyAllButton.setVisibility(View.VISIBLE);
                }
            }

            // The phone button needs a note the user does not own with a non-empty callBack.
            if (!note.isOwner && note.callBack != null && !note.callBack.isEmpty()) {
                phoneButton.setVisibility(View.VISIBLE);
            }

            // Types 2 and 3 show the services button regardless of ownership.
            if ((note.type == 2) || (note.type == 3)) {
                servicesButton.setVisibility(View.VISIBLE);
            }

            // Report appears only for someone else's note that has a custom label.
            if (note.isCustomLabelSet && !note.isOwner) {
                reportButton.setVisibility(View.VISIBLE);
            }

            // isSeen is set on the in-memory note first, so later binds of the same note skip this
            // block even if the database update below fails.
            if (!note.isSeen) {
                note.isSeen = true;
                Context context = itemView.getContext();

                int noteId = note.objectId;
                String actionValue = PostStore.publishNoteAction;
                // Only notes with a positive objectId are written back; the row is addressed by
                // appending the id to CustomContentProvider.OBJECT_URI and is_seen is set to 1,
                // with any exception ignored.
                if (noteId > 0) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("is_seen", 1);

                        context.getContentResolver().update(ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, noteId),
                                values, null, null);
                        values.clear();
                    } catch (Exception ignore) {
                    }
                }

                // Broadcast that the note has been seen
                Intent i = new Intent(ACTION_NOTE_SEEN);
                // Sent whether or not the database update ran, so a note with objectId 0 still
                // announces being seen.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(itemView.getContext())
                        .sendBroadcast(i);
            }
        }

        /**
         * Flips the expanded flag on the note at the stored position and asks the adapter to
         * rebind that row, which redraws arrow, content and images; the listener is told
         * afterwards.
         */
        @Override
        public void onClick(View view) {
            visibleNotes.get(position).flagged = !visibleNotes.get(position).flagged;

            notifyItemChanged(position);

            listener.onNoteClick(position, note);
        }
    }


    /**
     * performFiltering runs off the main thread and publishResults on it, as Android's Filter
     * arranges.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<Note> filteredList = new ArrayList<>();

            // A null or empty query restores all notes from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allNotes);
            } else {
                // The query is lowercased and trimmed, then matched as a substring of the
                // lowercased voteInfo, content, author or labels; e.g. "  Rain " becomes "rain"
                // and matches content "Heavy RAIN today".
                String filterText = constraint.toString().toLowerCase().trim();

                for (Note item : allNotes) {
                    if (item.voteInfo.toLowerCase().contains(filterText) ||
                            item.content.toLowerCase().contains(filterText) ||
                            item.author.toLowerCase().contains(filterText) ||
                            item.labels.toLowerCase().contains(filterText)) {
                        filteredList.add(item);
                    }
                }
            }

            // A new list is returned rather than visibleNotes itself, so clearing visibleNotes in
            // publishResults cannot empty the result before it is copied.
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the contents of visibleNotes in place instead of reassigning it, so the
            // caller's list matches what is displayed; notifyDataSetChanged then rebinds all rows.
            visibleNotes.clear();
            visibleNotes.addAll((List) results.values);
            notifyDataSetChanged();
        }

    };

}
