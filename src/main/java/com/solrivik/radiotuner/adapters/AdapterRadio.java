/*
 * Binds a list of ItemRadio to rows, loading favicons with Picasso, and reports overflow taps to
 * one optional listener. A row tap copies the whole list into Constant.item_radio and asks
 * MainActivity to play the tapped position, so the service's next and previous steps walk the same
 * list the user saw. addItem grows the list in place for paging.
 */
package com.solrivik.radiotuner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivik.radiotuner.R;
import com.solrivik.radiotuner.activities.MainActivity;
import com.solrivik.radiotuner.models.ItemRadio;
import com.solrivik.radiotuner.utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A row per station: its favicon, its name and an overflow button. Tapping a row plays the
 * station, with this list as the playing list.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.ViewHolder> {

    /**
     * Must be a MainActivity: the row click casts it to one to start playback.
     */
    private final Context context;
    /**
     * Held, not copied, so addItem grows the caller's own list.
     */
    private final ArrayList<ItemRadio> items;
    private OnItemOverflowClickListener onItemOverflowClickListener;

    public interface OnItemOverflowClickListener {
        void onItemOverflowClick(View view, ItemRadio item, int position);
    }

    public AdapterRadio(Context context, ArrayList<ItemRadio> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemOverflowClickListener(OnItemOverflowClickListener listener) {
        this.onItemOverflowClickListener = listener;
    }

    /**
     * Appends a page of stations.
     */
    public void addItem(ArrayList<ItemRadio> newItems) {
        // The old size is the first new index: 20 rows plus a page of 10 inserts positions 20 to
        // 29.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemRadio item = items.get(position);
        holder.txt_name.setText(item.getRadio_name());
        // A missing or empty favicon shows the default artwork with no Picasso request; otherwise
        // that artwork stays as a placeholder until the image arrives.
        if (item.getRadio_image() == null || item.getRadio_image().isEmpty()) {
            holder.img_radio.setImageResource(R.drawable.ic_artwork);
        } else {
            Picasso.get().load(item.getRadio_image()).placeholder(R.drawable.ic_artwork).into(holder.img_radio);
        }
        // With no listener set, the overflow button does nothing.
        holder.img_overflow.setOnClickListener(v -> {
            if (onItemOverflowClickListener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after rows are inserted above.
                onItemOverflowClickListener.onItemOverflowClick(v, item, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // Copied, because the tabs clear and refill their own lists on every load.
            ArrayList<ItemRadio> playing = new ArrayList<>(items);
            Constant.item_radio.clear();
            Constant.item_radio.addAll(playing);
            ((MainActivity) context).clickPlay(holder.getAdapterPosition(), true);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row, so rebinding a recycled row needs no search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img_radio;
        final TextView txt_name;
        final ImageButton img_overflow;

        ViewHolder(View view) {
            super(view);
            img_radio = view.findViewById(R.id.row_radio_image);
            txt_name = view.findViewById(R.id.row_radio_name);
            img_overflow = view.findViewById(R.id.row_overflow);
        }
    }
}
