package com.briretix.global.mimic.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagingListTest {

    private static final int PAGE_SIZE = 10;

    private Activity activity;
    private RecyclerView recyclerView;
    private Items items;
    private HeaderAndFooterRecyclerViewAdapter adapter;

    /** Rows 40 px high whose view type is their position. */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;
        int lastBound = -1;

        Items(int count) {
            this.count = count;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            lastBound = position;
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        items = new Items(PAGE_SIZE);
        adapter = new HeaderAndFooterRecyclerViewAdapter(items);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(200, 200));
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 200, 200);
    }

    @Test
    public void pagingStopsAtTheEndFooterAndResumesAfterAnError() {
        final int[] loads = {0};
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                loads[0]++;
            }
        };
        recyclerView.addOnScrollListener(listener);
        RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
        layout();

        // Stopping mid-list loads nothing.
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);

        recyclerView.scrollBy(0, 10000);
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);

        // That load failed: the footer still says Loading, so the next stop at the end retries.
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);

        // A short page ends the list.
        items.count = PAGE_SIZE + 3;
        items.notifyDataSetChanged();
        RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
        layout();
        recyclerView.scrollBy(0, 10000);
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(recyclerView));
    }

    @Test
    public void aListShorterThanAPageGetsNoFooter() {
        items.count = PAGE_SIZE - 1;
        RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
        assertNull(adapter.getFooterView());
        assertEquals(PAGE_SIZE - 1, adapter.getItemCount());
    }

    @Test
    public void headerAndFooterPositionsMapToTheInnerAdapter() {
        adapter.addHeaderView(new View(activity));
        RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);

        assertEquals(PAGE_SIZE + 2, adapter.getItemCount());
        assertTrue(adapter.isHeader(0));
        assertFalse(adapter.isHeader(1));
        assertTrue(adapter.isFooter(PAGE_SIZE + 1));
        assertFalse(adapter.isFooter(PAGE_SIZE));
        assertEquals(4, adapter.getItemViewType(5));

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(5));
        adapter.onBindViewHolder(row, 5);
        assertEquals(4, items.lastBound);
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(PAGE_SIZE + 1));
        assertTrue(footer.itemView instanceof LoadingFooter);

        GridLayoutManager.SpanSizeLookup lookup = new HeaderSpanSizeLookup(adapter, 3);
        assertEquals(3, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(5));
        assertEquals(3, lookup.getSpanSize(PAGE_SIZE + 1));

        // The inner adapter's changes reach the list shifted past the header.
        final int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        items.count++;
        items.notifyItemInserted(0);
        assertEquals(1, inserted[0]);
    }
}
