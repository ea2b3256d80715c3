/*
 * Builds one adapter over four rows, excluding TypeInt "8" under "Speaking Hours" and grouping the
 * other rows by TourDate, then Date. It checks header order, the texts shown, collapse toggling
 * and the title and index passed to the listener. view() creates and binds a fresh holder for each
 * position, so every check reads what binding produces at that moment.
 */
package com.dornenor.otis.otismobilemockup2;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornenor.otis.otismobilemockup2.viewmodel.ExpandableListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListViewAdapterTest {

    private final List<String> clicks = new ArrayList<>();
    /**
     * The first row is excluded, and the second holds only Date, so it goes under D2. The third
     * goes under D1 because TourDate comes before Date, and the fourth joins D2. That gives the
     * header order Speaking Hours, D2, D1.
     */
    private final ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(RuntimeEnvironment.getApplication(),
            new ArrayList<>(List.of(
                    row("WorkNo", "1", "TourDate", "D1", "TypeInt", "8"),
                    row("WorkNo", "2", "Date", "D2"),
                    row("WorkNo", "3", "TourDate", "D1", "Date", "D2", "Pax", "5"),
                    row("WorkNo", "4", "TourDate", "D2", "TypeInt", "7"))),
            R.layout.mydutiesmaincolumnsheaderlayout, R.layout.mydutiesmaincolumnslayout, "WorkNo", "Pax");

    {
        // The instance initializer runs after the field initializers, so the adapter and clicks
        // already exist here.
        adapter.setExcludeKey("TypeInt");
        adapter.setExcludeValue("8");
        adapter.setExcludeHeaderTitle("Speaking Hours");
        adapter.setFilter("TourDate", "Date");
        adapter.setItemClickListener(new ExpandableListViewAdapter.ItemClickListener() {
            @Override
            public void onClickItem(String key, int pos) {
                clicks.add(key + " " + pos);
            }

            @Override
            public void onLongClickItem(String key, int pos) {
                clicks.add("long " + key + " " + pos);
            }
        });
    }

    @Test
    public void groupsRowsUnderTheExcludeTitleOrTheirFirstFilterKeyInOrderOfFirstAppearance() {
        assertEquals(List.of("Speaking Hours", "D2", "D1"), new ArrayList<>(adapter.getHeadermaps().keySet()));
        // Only the third row holds Pax, so only it gets a second line.
        assertEquals(List.of("Speaking Hours", "WorkNo: 1", "D2", "WorkNo: 2", "WorkNo: 4", "D1", "WorkNo: 3\nPax: 5"), shown());
    }

    @Test
    public void aTappedHeaderCollapsesAndExpandsAndARowTellsItsIndexUnderItsHeader() {
        // Position 2 is the D2 header; collapsing it drops its two rows.
        view(2).performClick();
        assertEquals(List.of("Speaking Hours", "WorkNo: 1", "D2", "D1", "WorkNo: 3\nPax: 5"), shown());
        // Now position 4 is WorkNo 3, index 0 under D1, which records "D1 0".
        view(4).performClick();
        // Position 1 is WorkNo 1, index 0 under Speaking Hours.
        view(1).performLongClick();
        // Expands D2 again, so position 4 becomes WorkNo 4, index 1 under D2.
        view(2).performClick();
        view(4).performClick();
        assertEquals(List.of("D1 0", "long Speaking Hours 0", "D2 1"), clicks);
    }

    /**
     * Reads the arguments as key, value pairs; an odd count runs past the end.
     */
    private static HashMap<String, String> row(String... pairs) {
        HashMap<String, String> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * The FrameLayout serves only as the parent that inflation needs.
     */
    private TextView view(int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++)
            texts.add(view(position).getText().toString());
        return texts;
    }
}
