/*
 * Shows Post items as expandable cards in a RecyclerView and narrows them with a text filter. Rows
 * are built from displayedServices, and the filter rebuilds that list from allServices, a copy
 * taken at construction, then refreshes every row. Each ServiceViewHolder wires its click handlers
 * once, and on each bind it clears its views before filling them from the post at that position.
 * Tapping a card flips the post's selected flag and rebinds the row to expand or collapse it.
 * Every user action goes to a ServiceActionListener together with the row position and the post.
 */
package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;
import com.garranix.ripple.R;

import java.util.ArrayList;
import java.util.List;

import app.cache.ConversationCache;
import app.cache.NumberUtil;
import app.label.TagFilter;
import app.util.MessageUtils;

public class ServiceListAdapter extends RecyclerView.Adapter implements Filterable {

    public static final String TAG = ServiceListAdapter.class.getSimpleName();

    /**
     * Unfiltered source for the filter. It is a separate copy, so later changes to the list passed
     * in are not seen here, and clearing displayedServices does not empty it.
     */
    public List<Post> allServices;
    /**
     * This is the list passed to the constructor, not a copy. publishResults clears and refills it
     * in place, so the caller's list changes with each filter run; getItemCount and bind both read
     * it.
     */
    public List<Post> displayedServices;
    public ServiceActionListener listener;

    public ServiceListAdapter(List<Post> services, ServiceActionListener listener) {

        this.displayedServices = services;
        this.allServices = new ArrayList<>(services);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 when at least one post is displayed and 0 otherwise; onCreateViewHolder builds
        // the same holder for either value.
        if(displayedServices != null && displayedServices.size() > 0){
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return displayedServices.size();
    }

    /**
     * Receives every user action from a row, with the position from the last bind and the post.
     * The adapter sends onQuantityChanged "ADD" or "SUBSTRACT", and onActionClicked one of
     * "REPLY", "REVIEW", "EDIT", "CANCEL", "ENABLE" or "DELETE"; share and read also pass the card
     * view.
     */
    public interface ServiceActionListener {
        public void onItemToggled(int position, Post service);
        public void onTagClicked(int position, Post service, String tag);
        public void onShareClicked(int position, Post service, MaterialCardView contentView);
        public void onReportClicked(int position, Post service);
        public void onReadClicked(int position, Post service, MaterialCardView contentView);
        public void onQuantityChanged(int position, Post service, String operation);
        public void onVoteInfoClicked(int position, Post service);
        public void onActionClicked(int position, Post service, String action);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ServiceViewHolder instances.
        ServiceViewHolderBase serviceHolder = (ServiceViewHolderBase) holder;
        serviceHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every row uses the list_service layout; viewType is not consulted.
        view = MessageUtils.inflate(parent, R.layout.list_service, parent, false);
        return new ServiceViewHolder(view, listener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Matching happens in performFiltering and the list is swapped in publishResults, as
     * android.widget.Filter runs the first on a worker thread and the second on the main thread.
     */
    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<Post> filteredList = new ArrayList<>();

            // A null or empty constraint restores every post from allServices.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allServices);
            } else {
                // Matching is a case-insensitive substring test on voteInfo, cost, description,
                // author and labels, and null fields are skipped. For example " Pizza " becomes
                // "pizza" and matches a description of "Fresh PIZZA today"; title is not searched.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Post item : allServices) {
                    if((item.voteInfo != null && item.voteInfo.toLowerCase().contains(filterPattern))
                            || (item.cost != null && item.cost.toLowerCase().contains(filterPattern))
                            || (item.description != null && item.description.toLowerCase().contains(filterPattern))
                            || (item.author != null && item.author.toLowerCase().contains(filterPattern))
                            || (item.labels != null && item.labels.toLowerCase().contains(filterPattern))) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling keeps the same list object that getItemCount and bind read,
            // and notifyDataSetChanged then rebinds all rows.
            displayedServices.clear();
            //noinspection unchecked
            displayedServices.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * ViewHolder containing information for an individual service.
     */
    public class ServiceViewHolder extends ServiceViewHolderBase implements View.OnClickListener {

        public Post service;
        public TextView voteInfo;
        public ImageView voteDetailsButton;
        public TextView customTitle;
        public ImageView expandCollapseButton;
        public ChipGroup tagGroup;
        public TextView customCost;
        public LinearLayout quantityLayout;
        public ShapeableImageView subtractButton;
        public TextView quantity;
        public ShapeableImageView addButton;
        public TextView contentShort;
        public TextView contentFull;
        public ServiceActionListener listener;

        public MaterialCardView card;
        public View subItem;
        public ShapeableImageView previewImage;
        public ShapeableImageView expandedImage;
        public ImageView activeDetailsButton;

        public MaterialButton replyButton;
        public MaterialButton reviewButton;
        public MaterialButton editButton;
        public MaterialButton cancelButton;
        public MaterialButton repostButton;
        public MaterialButton deleteButton;
        public MaterialButton reportButton;
        public MaterialButton shareButton;
        public MaterialButton readButton;


        /**
         * Looks up every child view once, reshapes the image views, hides the optional controls
         * until bind decides which to show, and wires the click handlers. The handlers read the
         * holder's position and service fields when clicked, not when created, so they act on the
         * post from the most recent bind.
         */
        public ServiceViewHolder(View itemView, ServiceActionListener listener) {
            super(itemView);

            this.card = itemView.findViewById(R.id.listrow);
            this.previewImage = itemView.findViewById(R.id.preview);
            float radius = itemView.getContext().getResources().getDimension(R.dimen.preview_image_corner_radius);
            // corner family 0 with the given corner size
            com.google.android.material.shape.ShapeAppearanceModel.Builder previewShape = new com.google.android.material.shape.ShapeAppearanceModel.Builder(previewImage.getShapeAppearanceModel());
            // The builder starts from the view's current shape, so only the corners change; the
            // expanded image and the add and subtract buttons follow the same pattern with their
            // own radius dimensions.
            previewShape.setAllCorners(0, radius);
            previewImage.setShapeAppearanceModel(previewShape.build());
            this.expandedImage = itemView.findViewById(R.id.expanded_image);
            float fullRadius = itemView.getContext().getResources().getDimension(R.dimen.image_corner_radius);
            com.google.android.material.shape.ShapeAppearanceModel.Builder expandedShape = new com.google.android.material.shape.ShapeAppearanceModel.Builder(expandedImage.getShapeAppearanceModel());
            expandedShape.setAllCorners(0, fullRadius);
            expandedImage.setShapeAppearanceModel(expandedShape.build());
            activeDetailsButton = itemView.findViewById(R.id.active_details);
            voteInfo = itemView.findViewById(R.id.vote_info);
            voteDetailsButton = itemView.findViewById(R.id.vote_details);
            customTitle = itemView.findViewById(R.id.custom_title);
            expandCollapseButton = itemView.findViewById(R.id.service_expand_collapse);
            tagGroup = itemView.findViewById(R.id.tag_group);
            customCost = itemView.findViewById(R.id.custom_cost);
            quantityLayout = itemView.findViewById(R.id.quantity_layout);
            subtractButton = itemView.findViewById(R.id.substract_button);
            float smallRadius = itemView.getContext().getResources().getDimension(R.dimen.small_button_image_corner_radius);
            com.google.android.material.shape.ShapeAppearanceModel.Builder subtractShape = new com.google.android.material.shape.ShapeAppearanceModel.Builder(subtractButton.getShapeAppearanceModel());
            subtractShape.setAllCorners(0, smallRadius);
            subtractButton.setShapeAppearanceModel(subtractShape.build());
            quantity = itemView.findViewById(R.id.quantity);
            addButton = itemView.findViewById(R.id.add_button);
            float largeRadius = itemView.getContext().getResources().getDimension(R.dimen.small_button_image_corner_radius);
            com.google.android.material.shape.ShapeAppearanceModel.Builder addShape = new com.google.android.material.shape.ShapeAppearanceModel.Builder(addButton.getShapeAppearanceModel());
            addShape.setAllCorners(0, largeRadius);
            addButton.setShapeAppearanceModel(addShape.build());
            contentShort = itemView.findViewById(R.id.custom_content_short);
            contentFull = itemView.findViewById(R.id.custom_content_full);
            replyButton = itemView.findViewById(R.id.replyButton);
            reviewButton = itemView.findViewById(R.id.reviewButton);
            editButton = itemView.findViewById(R.id.editButton);
            cancelButton = itemView.findViewById(R.id.cancelButton);
            repostButton = itemView.findViewById(R.id.repostButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            reportButton = itemView.findViewById(R.id.reportButton);
            shareButton = itemView.findViewById(R.id.shareButton);
            readButton = itemView.findViewById(R.id.readButton);
            subItem = itemView.findViewById(R.id.sub_item);

            this.listener = listener;
            // A tap anywhere on the card goes to this holder's onClick, which toggles expansion.
            itemView.setOnClickListener(this);

            // Optional views start hidden, and bind shows the ones the post needs.
            previewImage.setVisibility(View.GONE);
            expandedImage.setVisibility(View.GONE);
            activeDetailsButton.setVisibility(View.GONE);
            voteInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVoteInfoClicked(position, service);
                }
            });
            voteDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVoteInfoClicked(position, service);
                }
            });
            quantityLayout.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            quantity.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            subtractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuantityChanged(position, service, "SUBSTRACT");
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuantityChanged(position, service, "ADD");
                }
            });

            // Each action button sends a fixed action string; the repost button sends "ENABLE",
            // the same value that makes bind show it.
            replyButton.setVisibility(View.GONE);
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "REPLY");
                }
            });
            reviewButton.setVisibility(View.GONE);
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "REVIEW");
                }
            });
            editButton.setVisibility(View.GONE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "EDIT");
                }
            });
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "CANCEL");
                }
            });
            repostButton.setVisibility(View.GONE);
            repostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "ENABLE");
                }
            });
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position, service, "DELETE");
                }
            });

            reportButton.setVisibility(View.GONE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReportClicked(position, service);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state is read before the call and then used to restore the
                    // sub-item. The card handed to the listener therefore has its sub-item hidden
                    // during the call, and the row looks as before afterwards.
                    boolean selected = service.selected;
                    subItem.setVisibility(View.GONE);
                    listener.onShareClicked(position, service, card);
                    subItem.setVisibility(selected ? View.VISIBLE : View.GONE);
                }
            });
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same hide-and-restore as the share handler, wrapped around the read
                    // callback.
                    boolean selected = service.selected;
                    subItem.setVisibility(View.GONE);
                    listener.onReadClicked(position, service, card);
                    subItem.setVisibility(selected ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public void bind(int position) {
            // Stored first because the click handlers set up in the constructor read this field.
            this.position = position;
            // Clears whatever a recycled holder showed for an earlier post, such as chips or
            // images, before this post's fields are applied; any field that is null below keeps
            // its reset value.
            this.resetViews();

            service = displayedServices.get(position);
            boolean selected = service.selected;
            expandCollapseButton.setImageDrawable(itemView.getContext().getResources().getDrawable(selected ? R.drawable.ic_expand_less_dark_grey : R.drawable.ic_expand_more_dark_grey));

            // A selected post is expanded: the sub-item and full text are shown, the short text is
            // hidden, and the expand-less icon is used.
            subItem.setVisibility(selected ? View.VISIBLE : View.GONE);
            contentShort.setVisibility(selected ? View.GONE : View.VISIBLE);
            contentFull.setVisibility(selected ? View.VISIBLE : View.GONE);


            previewImage.setVisibility(View.GONE);
            expandedImage.setVisibility(View.GONE);
            // Only one image view is made visible, the expanded one when selected and the preview
            // otherwise, but both requests start so each view holds the image. Neither listener
            // consumes its result, since both return false, so Glide handles failure and success
            // in its usual way.
            if(service.imageUrl != null){
                ShapeableImageView view = selected ? expandedImage: previewImage;
                view.setVisibility(View.VISIBLE);
                com.bumptech.glide.RequestBuilder<Drawable> previewRequest = com.bumptech.glide.Glide.with(itemView.getContext()).load(service.imageUrl);
                previewRequest.listener(new com.bumptech.glide.request.RequestListener(){
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                previewRequest.apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(previewImage);
                com.bumptech.glide.RequestBuilder<Drawable> expandedRequest = com.bumptech.glide.Glide.with(itemView.getContext()).load(service.imageUrl);
                expandedRequest.listener(new com.bumptech.glide.request.RequestListener(){
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                expandedRequest.into(expandedImage);
            }


            if(service.labels != null && !service.labels.equalsIgnoreCase("")) {
                // Labels are comma-separated. Each is trimmed, the chip text comes from
                // TagFilter.extractTagLabel, and the full trimmed label is kept as the chip tag
                // and passed to onTagClicked. For example "food, drinks" gives two chips tagged
                // "food" and "drinks".
                String[] labels = service.labels.split(",");
                if (labels != null) {
                    for (String label : labels) {
                        Chip categoryChip = (Chip) LayoutInflater.from(itemView.getContext())
                                .inflate(R.layout.display_chip, tagGroup, false);
                        label = label.trim();
                        categoryChip.setText(TagFilter.extractTagLabel(label));
                        categoryChip.setTag(label);
                        categoryChip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        categoryChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag stored on the clicked chip is reported, not its
                                // displayed text.
                                String selectedTag = ((Chip) view).getTag().toString();
                                listener.onTagClicked(ServiceViewHolder.this.position, service, selectedTag);
                            }
                        });
                        tagGroup.addView(categoryChip);
                    }
                }
            }

            // The vote_info view shows the title and custom_title shows voteInfo; a null field
            // leaves the reset text, "+0" or empty.
            if(service.title != null){
                voteInfo.setText(service.title);
            }
            if(service.voteInfo != null){
                customTitle.setText(service.voteInfo);
            }
            if(service.cost != null){
                // A cost that NumberUtil.parseDouble reads as zero gets a " - Free" suffix, so "0"
                // shows as "<symbol> 0 - Free" and "12.50" as "<symbol> 12.50". Owners get the
                // symbol from loadCurrencySymbol(), others from the static currencySymbol field.
                String free = NumberUtil.parseDouble(service.cost) == 0 ? " - Free" : "";
                String currency = service.owner ? NumberUtil.loadCurrencySymbol() : NumberUtil.currencySymbol;
                customCost.setText(currency + " " + service.cost + free);

            }
            quantityLayout.setVisibility(View.GONE);
            if(!service.owner){
                // only shown for people who did not post the service
                String cacheKey = service.replyTo + ":" + service.startVersionId;
                if(ConversationCache.getInstance().cache.snapshot().containsKey(cacheKey)) {
                    subtractButton.setVisibility(View.VISIBLE);
                    quantity.setText((String) ConversationCache.getInstance().cache.get(cacheKey));
                    quantity.setVisibility(View.VISIBLE);
                }else{
                    subtractButton.setVisibility(View.GONE);
                    quantity.setVisibility(View.GONE);
                }
                addButton.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.VISIBLE);
            }
            if(service.description != null){
                contentShort.setText(service.description);
                contentFull.setText(service.description);
            }

            // Every action button is hidden first. Then at most one is shown from
            // firstButtonAction and at most one from secondButtonAction; matching ignores case,
            // and unknown values show nothing. Share and read are never hidden here.
            replyButton.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            repostButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);


            if(service.firstButtonAction != null){
                if(service.firstButtonAction.equalsIgnoreCase("EDIT")) {
                    editButton.setVisibility(View.VISIBLE);
                }else if(service.firstButtonAction.equalsIgnoreCase("ENABLE")) {
                    repostButton.setVisibility(View.VISIBLE);
                }else if(service.firstButtonAction.equalsIgnoreCase("REPLY")) {
                    replyButton.setVisibility(View.VISIBLE);
                }
            }
            if(service.secondButtonAction != null) {
                if (service.secondButtonAction.equalsIgnoreCase("CANCEL")) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else if (service.secondButtonAction.equalsIgnoreCase("DELETE")) {
                    deleteButton.setVisibility(View.VISIBLE);
                }else if(service.secondButtonAction.equalsIgnoreCase("REVIEW")) {
                    reviewButton.setVisibility(View.VISIBLE);
                }
            }
            activeDetailsButton.setVisibility(View.GONE);
            // The status icon appears only for the post's owner: list_add_check for an EDIT first
            // action and list_add for ENABLE.
            if(service.owner && service.firstButtonAction != null ){
                if(service.firstButtonAction.equalsIgnoreCase("EDIT")){
                    activeDetailsButton.setVisibility(View.VISIBLE);
                    activeDetailsButton.setImageResource(R.drawable.list_add_check);
                }else if(service.firstButtonAction.equalsIgnoreCase("ENABLE")) {
                    activeDetailsButton.setVisibility(View.VISIBLE);
                    activeDetailsButton.setImageResource(R.drawable.list_add);

                }
            }
        }

        @Override
        public void resetViews(){
            // Every view that bind may change is put back to its default here, so the next bind
            // starts from the same state whatever post the recycled holder last showed.
            card.setCardBackgroundColor(itemView.getContext().getResources().getColor(R.color.note_service));
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            expandedImage.setImageDrawable(null);
            expandedImage.setVisibility(View.GONE);
            activeDetailsButton.setVisibility(View.GONE);
            // Required because bind appends chips; without it, chips from earlier posts would pile
            // up in the group.
            tagGroup.removeAllViews();
            voteInfo.setText("+0");
            customTitle.setText("");
            expandCollapseButton.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_expand_more_dark_grey));
            customCost.setText("");
            quantity.setText("0");
            quantityLayout.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            quantity.setVisibility(View.GONE);
            contentShort.setText("");
            contentFull.setText("");
            replyButton.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            repostButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Flips the flag on the displayed post itself. notifyItemChanged then rebinds this row
            // so bind redraws it expanded or collapsed, and the listener is told afterwards with
            // the post from the last bind.
            displayedServices.get(position).selected = !displayedServices.get(position).selected;
            notifyItemChanged(position);
            listener.onItemToggled(position, service);
        }

    }

}
