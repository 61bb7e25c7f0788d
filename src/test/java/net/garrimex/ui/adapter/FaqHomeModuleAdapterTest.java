/*
 * Checks that FaqHomeModuleAdapter makes one row per module type in the given order and hands each
 * row to the registered binder along with its type and position. setData with a list fills the
 * RecyclerView, and setData(null) empties it.
 */
package net.garrimex.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.utils.ResResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqHomeModuleAdapterTest {

    @Test
    public void oneRowPerModuleBoundByTheBinder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResResolver.init(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        FaqHomeModuleAdapter adapter = new FaqHomeModuleAdapter(activity);
        List<String> bound = new ArrayList<>();
        adapter.setModuleBinder((type, holder, position) -> bound.add(type + "@" + position));
        // The second binder is never called: only the first one set receives bind calls, as the
        // bound list shows.
        adapter.setModuleBinder((type, holder, position) -> bound.add("second binder"));
        list.setAdapter(adapter);

        List<Integer> modules = new ArrayList<>();
        // Types run from 9 down to 1, so position 0 holds type 9.
        for (int type = 9; type >= 1; type--) {
            modules.add(type);
        }
        adapter.setData(modules);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, list.getChildCount());
        assertEquals(Arrays.asList("9@0", "8@1", "7@2", "6@3", "5@4", "4@5", "3@6", "2@7", "1@8"), bound);
        // Type 9 at position 0 reports TYPE_SEARCH, and its row is not clickable.
        assertEquals(FaqHomeModuleAdapter.TYPE_SEARCH, adapter.getItemViewType(0));
        assertEquals(false, list.getChildAt(0).isClickable());

        // null is accepted and clears every row.
        adapter.setData(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }
}
