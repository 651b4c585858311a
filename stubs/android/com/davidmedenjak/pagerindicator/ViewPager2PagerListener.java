/*
 * Replacement for the pager indicator library (not served by the registries here): connects a
 * PagerIndicatorView to a ViewPager2, telling it the page count and the current page, and asking
 * it to redraw when the page changes or the adapter's data changes.
 */
package com.davidmedenjak.pagerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class ViewPager2PagerListener {
    private final ViewPager2 pager;

    public ViewPager2PagerListener(ViewPager2 pager) {
        this.pager = pager;
    }

    int getPageCount() {
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    int getCurrentPage() {
        return pager.getCurrentItem();
    }

    void attach(final View indicator) {
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    indicator.invalidate();
                }
            });
        }
    }
}
