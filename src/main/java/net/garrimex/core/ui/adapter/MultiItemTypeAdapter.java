/*
 * RecyclerView adapter that keeps its delegates keyed by view type. getItemViewType asks them in
 * turn, onCreateViewHolder inflates the claiming delegate's layout and onBindViewHolder lets that
 * delegate fill the row.
 */
package net.garrimex.core.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are drawn by the first registered delegate that takes the
 * item.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected final Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    /**
     * SparseArray keeps its keys sorted, so delegates are asked in ascending view-type order, not
     * in the order they were added.
     */
    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public MultiItemTypeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adding a delegate under a view type already in use replaces the earlier delegate.
     */
    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    public void setDataList(List<T> data) {
        // The list itself is kept, not copied; delegates hear of it before the rows are redrawn.
        mDatas = data;
        for (int i = 0; i < delegates.size(); i++) {
            delegates.valueAt(i).onDataSourceUpdated(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDatas;
    }

    /** Whether rows of the view type take touches themselves. */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // Every item must be claimed by some delegate, or layout fails here.
        throw new IllegalArgumentException("No delegate draws the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        // Whether a row takes clicks is fixed per view type when the row is created.
        view.setClickable(isEnabled(viewType));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
