/*
 * Runs the My Duties screen under Robolectric for one guide and prints every row of its list, plus
 * any message box that is open. It then draws the whole window into a PNG under target. The web
 * service is started before the screen opens, and the finally block always stops it.
 */
package com.dornenor.otis.otismobilemockup2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import webservice.GuideWebService;

/**
 * The start: runs My Duties in its host, Robolectric, for the guide -Dguideid names, against the
 * stand-in web service, prints what the screen shows and saves it as target/my-duties.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MyDutiesStart {

    @Test
    public void start() throws Exception {
        GuideWebService service = Host.startService();
        try {
            // With no -Dguideid property set, the guide id G1 is used.
            MyDutiesActivity activity = Host.openMyDuties(System.getProperty("guideid", "G1"));
            RecyclerView list = activity.findViewById(R.id.lstMyDuties);

            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            // If the list has no adapter, the loop is skipped and nothing is printed.
            for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
                // Creating and binding a holder for each position reads every item, whether or not
                // it is laid out on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                // This cast assumes each item view is a TextView; any other view type throws
                // ClassCastException.
                String text = ((TextView) holder.itemView).getText().toString();
                // Type 0 rows print as headings, such as "== Today ==". Other rows are indented,
                // so "A\nB" prints as "  A\n  B" followed by a blank line.
                System.out.println(adapter.getItemViewType(position) == 0 ? "== " + text + " ==" : "  " + text.replace("\n", "\n  ") + "\n");
            }
            AlertDialog dialog = Host.dialog();
            if (dialog != null)
                System.out.println("Message box: " + Host.message(dialog));

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; createBitmap throws if either side
            // is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, or opening the stream fails.
            try (FileOutputStream out = new FileOutputStream("target/my-duties.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/my-duties.png");
        } finally {
            // Stopping here frees the port even when a step above throws.
            service.stop();
        }
    }
}
