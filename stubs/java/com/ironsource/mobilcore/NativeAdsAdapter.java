/*
 * Plain stand-in for ironSource's native-ads adapter (its SDK is known under no registry name):
 * it shows the wrapped adapter's rows unchanged and places no ads. Data-set observers and
 * notifications go straight to the wrapped adapter.
 */
package com.ironsource.mobilcore;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Passes every call straight to the wrapped adapter, so row counts, positions, views and data-set
 * observers all match it; the ad layout and the values given to setAdsFrequency are stored but
 * never read.
 */
public class NativeAdsAdapter extends BaseAdapter {

    private final BaseAdapter wrapped;
    private final int adLayoutRes;
    private int firstPosition;
    private int frequency;

    NativeAdsAdapter(BaseAdapter wrapped, int adLayoutRes) {
        this.wrapped = wrapped;
        this.adLayoutRes = adLayoutRes;
    }

    public void setAdsFrequency(int firstPosition, int frequency) {
        this.firstPosition = firstPosition;
        this.frequency = frequency;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        wrapped.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        wrapped.notifyDataSetInvalidated();
    }
}
