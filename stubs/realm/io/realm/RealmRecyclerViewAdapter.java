package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for Realm's RealmRecyclerViewAdapter: a support RecyclerView adapter over live
 * results of the in-memory Realm replacement. With autoUpdate, while attached to a RecyclerView
 * it refreshes the whole list after each committed transaction.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final OrderedRealmCollection<T> data;
    private final boolean autoUpdate;
    private final Runnable listener = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate) {
            Realm.getDefaultInstance().addListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate) {
            Realm.getDefaultInstance().removeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    public T getItem(int index) {
        return data.get(index);
    }
}
