/*
 * Shows a searchable list of Post services in a RecyclerView for checkout, each row with an
 * optional image, a title, a cost and, for rows the user does not own, quantity controls. The
 * Filter searches the snapshot allItems taken at construction and writes the matches back into
 * items, which getItemCount and bind read. Every row uses ServiceItemViewHolder, whose bind first
 * runs the base bind (store the position, reset the views) and then fills the views. Quantities
 * come from ConversationCache, and the add and subtract buttons pass changes to the listener cast
 * to CheckoutUserServicesActivity.
 */
package app.ui.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ConversationCache;
import app.cache.NumberUtil;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.imageview.ShapeableImageView;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.CheckoutUserServicesActivity;

import app.util.MessageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.List;

public class CheckoutServiceAdapter extends RecyclerView.Adapter implements Filterable {
    public static final String TAG = CheckoutServiceAdapter.class.getSimpleName();

    /**
     * The list being displayed; it is the same list object the caller passed in, so publishResults
     * clears and refills the caller's list too.
     */
    public List<Post> items;
    /**
     * Copy made at construction; filtering always starts from it, so posts added to items later
     * are not searched and disappear at the next filter pass.
     */
    public List<Post> allItems;
    public CheckoutListener listener;

    public CheckoutServiceAdapter(List<Post> items, CheckoutListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * True only when the field is non-null and its lowercase form contains search, which the
     * caller has already lowercased; null fields never match.
     */
    private static boolean fieldContains(String field, String search) {
        return field != null && field.toLowerCase().contains(search);
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence chars) {
            List<Post> filtered = new ArrayList<>();
            // A null or empty constraint restores every post; a constraint of only spaces trims to
            // "" below, and every non-null field contains "".
            if (chars == null || chars.length() == 0) {
                filtered.addAll(allItems);
            } else {
                // Example: "  Pizza " becomes "pizza", which matches a description "Large PIZZA"
                // because fieldContains lowercases the field too.
                String search = chars.toString().toLowerCase().trim();
                for (Post post : allItems) {
                    // A post matches when any of the five searched fields contains the text, and
                    // it is added once even if several fields match.
                    if (fieldContains(post.voteInfo, search) ||
                            fieldContains(post.cost, search) ||
                            fieldContains(post.description, search) ||
                            fieldContains(post.author, search) ||
                            fieldContains(post.labels, search)) {
                        filtered.add(post);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; it replaces the contents of items in place and redraws
            // every row, since the change is not itemized.
            items.clear();
            items.addAll((List<Post>) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout regardless of viewType and receives the adapter's
        // listener.
        View v = MessageUtils.inflate(parent, R.layout.list_checkout_service, parent, false);
        return new ServiceItemViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ServiceViewHolderBase)holder).bind(position);
    }

    public interface CheckoutListener {
    }

    public class ServiceItemViewHolder extends ServiceViewHolderBase implements View.OnClickListener {

        public ShapeableImageView previewImage;
        public TextView titleView;
        public TextView costView;
        public View subItemView;
        public CheckoutListener listener;
        /**
         * The Post from the most recent bind; the quantity buttons read it together with position
         * at click time, so they act on the row this holder shows now.
         */
        public Post service;
        public LinearLayout quantityLayout;
        public ShapeableImageView subtractButton;
        public ShapeableImageView addButton;
        public TextView quantityView;


        public ServiceItemViewHolder(View view, CheckoutListener listener) {
            super(view);

            previewImage = view.findViewById(R.id.preview);
            final float imageCornerRadius = view.getContext().getResources().getDimension(R.dimen.preview_image_corner_radius);
            // Copies the view's existing shape and sets all four corners to the dimension radius,
            // so its other shape settings are kept.
            ShapeAppearanceModel.Builder imageShapeBuilder = new ShapeAppearanceModel.Builder(previewImage.getShapeAppearanceModel());
            imageShapeBuilder.setAllCorners(0, imageCornerRadius);
            previewImage.setShapeAppearanceModel(imageShapeBuilder.build());

            titleView = view.findViewById(R.id.custom_title);
            costView = view.findViewById(R.id.custom_cost);
            quantityLayout = view.findViewById(R.id.quantity_layout);
            subtractButton = view.findViewById(R.id.substract_button);
            final float subtractButtonImageCornerRadius = view.getContext().getResources().getDimension(R.dimen.small_button_image_corner_radius);
            ShapeAppearanceModel.Builder subtractShapeBuilder = new ShapeAppearanceModel.Builder(subtractButton.getShapeAppearanceModel());
            subtractShapeBuilder.setAllCorners(0, subtractButtonImageCornerRadius);
            subtractButton.setShapeAppearanceModel(subtractShapeBuilder.build());

            quantityView = view.findViewById(R.id.quantity);
            addButton = view.findViewById(R.id.add_button);
            final float addButtonImageCornerRadius = view.getContext().getResources().getDimension(R.dimen.small_button_image_corner_radius);
            ShapeAppearanceModel.Builder addShapeBuilder = new ShapeAppearanceModel.Builder(addButton.getShapeAppearanceModel());
            addShapeBuilder.setAllCorners(0, addButtonImageCornerRadius);
            addButton.setShapeAppearanceModel(addShapeBuilder.build());

            subItemView = view.findViewById(R.id.sub_item);

            this.listener = listener;
            view.setOnClickListener(this);

            // The optional controls start hidden; bind shows them only when the post has an image
            // or is not owned.
            previewImage.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            quantityView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);

            // position and service are holder fields read when the click happens, not when the
            // listener is created, so a recycled holder reports its current row.
            subtractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckoutUserServicesActivity)listener).updateQuantity(position, service, "SUBSTRACT");
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckoutUserServicesActivity)listener).updateQuantity(position, service, "ADD");
                }
            });
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Reads from items, the filtered list, so position must index that list.
            service = items.get(position);
            subItemView.setVisibility(View.VISIBLE);

            previewImage.setVisibility(View.GONE);
            // Only a non-null imageUrl shows the preview; otherwise it stays hidden, as set by
            // resetViews and the line above.
            if (service.imageUrl != null) {
                previewImage.setVisibility(View.VISIBLE);
                // load image
                RequestBuilder<Drawable> builder = Glide
                        .with(itemView.getContext())
                        .load(service.imageUrl);
                // Both callbacks return false, which lets Glide go on to put the image or the
                // error result into the target itself.
                builder.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                builder.apply(RequestOptions.centerCropTransform())
                        .into(previewImage);
            }

            // A null voteInfo leaves the title blank, as cleared by resetViews.
            if (service.voteInfo != null) {
                titleView.setText(service.voteInfo);
            }

            quantityLayout.setVisibility(View.GONE);
            int quantity = 0;
            if (!service.owner) {
                // The cache key joins replyTo and startVersionId with a colon, for example
                // "r7:42"; a hit shows the stored count, which must be an integer string because
                // it is parsed below.
                String key = service.replyTo + ":" + service.startVersionId;
                if (ConversationCache.getInstance().cache.snapshot().containsKey(key)) {
                    subtractButton.setVisibility(View.VISIBLE);
                    quantityView.setText((String) ConversationCache.getInstance().cache.get(key));
                    quantityView.setVisibility(View.VISIBLE);
                    // Re-reads the count from the text just set, so quantity equals the cached
                    // value, or stays 0 when there is no cache entry.
                    quantity = Integer.parseInt(quantityView.getText().toString());
                } else {
                    subtractButton.setVisibility(View.GONE);
                    quantityView.setVisibility(View.GONE);
                }
                addButton.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.VISIBLE);
            }
            if (service.cost != null) {
                double cost = NumberUtil.parseDouble(service.cost);
                String costSuffix = "";
                // The Free suffix depends on the unit price before multiplying; for example, cost
                // "12.5" with quantity 3 shows 37.5, while cost "0" shows 0 with " - Free".
                if (cost == 0) {
                    costSuffix = " - Free";
                }
                cost = cost * quantity;
                // Owned posts take the symbol from loadCurrencySymbol(), while others read the
                // static currencySymbol field.
                if (service.owner) {
                    costView.setText(NumberUtil.loadCurrencySymbol() + " " + NumberUtil.formatNumber(cost) + costSuffix);
                } else {
                    costView.setText(NumberUtil.currencySymbol + " " + NumberUtil.formatNumber(cost) + costSuffix);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Uses the position stored at the last bind; notifyItemChanged rebinds only this row
            // after its selected flag is toggled.
            int i = position;
            items.get(i).selected = !(items.get(i).selected);
            notifyItemChanged(i);
        }

        @Override
        public void resetViews() {
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            titleView.setText("");
            costView.setText("");
            quantityView.setText("0");
            quantityLayout.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            quantityView.setVisibility(View.GONE);
        }
    }
}
