/*
 * Each setter, and the constructor, reruns group(). group() rebuilds headermaps from rows and then
 * calls show(). show() flattens headermaps into two parallel lists that map each adapter position
 * to a header title and a row index. getItemCount, getItemViewType and onBindViewHolder read only
 * those lists. Header toggles rerun only show(). Collapsed state is kept by title, so it survives
 * regrouping. rows is held by reference, and changes to it appear only when a setter regroups.
 */
package com.dornenor.otis.otismobilemockup2.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Groups rows under headers, in the order in which headers first appear: a row whose excludeKey
 * value is excludeValue goes under excludeHeaderTitle, any other under the value of the first filter
 * key that it holds. Each header shows in headerLayout, a TextView; while it is expanded, its rows
 * follow in rowLayout, a TextView, one "Key: value" line for each of the given keys that the row
 * holds. Tapping a header collapses or expands it; tapping or long pressing a row tells the
 * ItemClickListener its header's title and its index in getHeadermaps().get(that title).
 */
public class ExpandableListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * key is the header title and pos is the index within that header's list, not the adapter
     * position.
     */
    public interface ItemClickListener {
        void onClickItem(String key, int pos);

        void onLongClickItem(String key, int pos);
    }

    /**
     * Marks positions whose shownIndexes entry is -1.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;

    private final Context context;
    /**
     * Kept as the caller's list, not copied.
     */
    private final ArrayList<HashMap<String, String>> rows;
    private final int headerLayout;
    private final int rowLayout;
    /**
     * Sets which row lines show and in what order.
     */
    private final String[] keys;

    /**
     * While this is null, no row is excluded.
     */
    private String excludeKey;
    private String excludeValue;
    private String excludeHeaderTitle;
    /**
     * While this is empty, every row not excluded falls under the header "".
     */
    private String[] filterKeys = {};
    private ItemClickListener itemClickListener;

    /**
     * Insertion order makes headers appear in the order their first row does.
     */
    private final LinkedHashMap<String, ArrayList<HashMap<String, String>>> headermaps = new LinkedHashMap<>();
    /**
     * Keyed by title and never cleared on regroup, so a header collapsed before a setter call
     * stays collapsed.
     */
    private final HashSet<String> collapsed = new HashSet<>();
    // What each shown position holds: its header's title, and the row's index under it or -1 for the header.
    private final ArrayList<String> shownHeaders = new ArrayList<>();
    private final ArrayList<Integer> shownIndexes = new ArrayList<>();

    public ExpandableListViewAdapter(Context context, ArrayList<HashMap<String, String>> rows,
                                     int headerLayout, int rowLayout, String... keys) {
        this.context = context;
        this.rows = rows;
        this.headerLayout = headerLayout;
        this.rowLayout = rowLayout;
        this.keys = keys;
        // With the defaults, every row lands under one header "".
        group();
    }

    public void setExcludeKey(String excludeKey) {
        this.excludeKey = excludeKey;
        // Configuring with four setters groups five times; only the last grouping counts.
        group();
    }

    public void setExcludeValue(String excludeValue) {
        this.excludeValue = excludeValue;
        group();
    }

    public void setExcludeHeaderTitle(String excludeHeaderTitle) {
        this.excludeHeaderTitle = excludeHeaderTitle;
        group();
    }

    public void setFilter(String... filterKeys) {
        this.filterKeys = filterKeys;
        group();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the adapter's own map, which later groupings refill in place.
     */
    public HashMap<String, ArrayList<HashMap<String, String>>> getHeadermaps() {
        return headermaps;
    }

    private void group() {
        headermaps.clear();
        for (HashMap<String, String> row : rows) {
            String title = "";
            // Example: with TypeInt and "8" set, a row holding TypeInt "8" goes under
            // excludeHeaderTitle whatever its filter keys say.
            if (excludeKey != null && row.containsKey(excludeKey) && row.get(excludeKey).equals(excludeValue)) {
                title = excludeHeaderTitle;
            } else {
                // The first listed key that the row holds wins. A row holding TourDate D1 and Date
                // D2 goes under D1 when TourDate is listed first; a row holding neither stays
                // under "".
                for (String filterKey : filterKeys) {
                    if (row.containsKey(filterKey)) {
                        title = row.get(filterKey);
                        break;
                    }
                }
            }
            // Rows keep their order from rows within each header.
            headermaps.computeIfAbsent(title, t -> new ArrayList<>()).add(row);
        }
        show();
    }

    private void show() {
        shownHeaders.clear();
        shownIndexes.clear();
        for (Map.Entry<String, ArrayList<HashMap<String, String>>> header : headermaps.entrySet()) {
            shownHeaders.add(header.getKey());
            // -1 marks the header's own position.
            shownIndexes.add(-1);
            // A collapsed header is still listed; only its rows are skipped.
            if (collapsed.contains(header.getKey()))
                continue;
            for (int i = 0; i < header.getValue().size(); i++) {
                shownHeaders.add(header.getKey());
                shownIndexes.add(i);
            }
        }
        // Rebinds every position, so positions taken before a toggle no longer match.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Headers plus the rows of expanded headers: three headers over four rows, all expanded,
        // give 7.
        return shownHeaders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shownIndexes.get(position) < 0 ? HEADER : ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts have to have a TextView as their root, because onBindViewHolder casts
        // itemView.
        View view = LayoutInflater.from(context).inflate(viewType == HEADER ? headerLayout : rowLayout, parent, false);
        // ViewHolder is abstract, so an empty subclass holds the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String title = shownHeaders.get(position);
        final int index = shownIndexes.get(position);
        TextView text = (TextView) holder.itemView;
        if (index < 0) {
            text.setText(title);
            text.setOnClickListener(v -> {
                // remove returns false when the title was expanded, and then the title is added;
                // each tap flips the state.
                if (!collapsed.remove(title))
                    collapsed.add(title);
                show();
            });
            return;
        }
        // index is the row's place under title, the same pos that the listener receives.
        HashMap<String, String> row = headermaps.get(title).get(index);
        StringBuilder lines = new StringBuilder();
        for (String key : keys) {
            if (row.containsKey(key))
                lines.append(lines.length() == 0 ? "" : "\n").append(key).append(": ").append(row.get(key));
        }
        text.setText(lines);
        text.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still gets the click.
            if (itemClickListener != null)
                itemClickListener.onClickItem(title, index);
        });
        text.setOnLongClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onLongClickItem(title, index);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }
}
