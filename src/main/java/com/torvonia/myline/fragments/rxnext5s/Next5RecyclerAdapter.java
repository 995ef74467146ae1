/*
 * Keeps an ordered list of Next5 models for a paging RecyclerView and turns updates keyed by
 * favourite id into item-level notifications, so only the affected page rebinds. showNext5Loading
 * inserts or replaces a model, showNext5Content and showNext5Error change one already present, and
 * removeNext5 drops it; each finds its row through the linear scan in findNext5PosByFavId. Each
 * row is a Next5ItemView that gets its model in onBindViewHolder, and onPageChanged reaches the
 * current page through the pager to restart its polling.
 */
package com.torvonia.myline.fragments.rxnext5s;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrarix.utilities.widgets.RecyclerPager;
import com.torvonia.data.source.next5.NotificationMessage;
import com.torvonia.myline.R;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.Next5;

import java.util.LinkedList;
import java.util.List;

public class Next5RecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The pager this adapter feeds; used for the current position and for looking up view holders.
     */
    private RecyclerPager parent;
    private final List<Next5> data;
    /**
     * Fixed at construction; when non-null, new models are placed in order of their origin's
     * distance from it.
     */
    private Location currentLocation;

    Next5RecyclerAdapter(Context context, RecyclerPager parent, Location location) {
        this.context = context;
        this.parent = parent;
        this.currentLocation = location;
        data = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The listrow_next5 root must be a Next5ItemView, because the holder casts it.
        return new Next5ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.listrow_next5, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Next5 next5 = data.get(position);
        if (next5 == null) {
            return;
        }
        Next5ViewHolder next5Holder = (Next5ViewHolder) holder;
        next5Holder.childView.setNext5(next5);
    }

    @Override
    public int getItemViewType(int position) {
        // The state is the view type, so rows in different states get separate holder pools; a
        // null entry reports -1 and is skipped when binding.
        Next5 next5 = data.get(position);
        if (next5 == null) {
            return -1;
        }
        return next5.getState();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void showNext5Loading(Next5 next5) {
        int favId = next5.getFavId();
        int index = findNext5PosByFavId(favId);
        // A known favourite id replaces the model at its index; an unknown one is inserted as a
        // new row.
        if (index != -1) {
            data.set(index, next5);
            notifyItemChanged(index);
        } else {
            int insertIndex = data.size();
            if (currentLocation == null) {
                data.add(next5);
                notifyItemInserted(insertIndex);
            } else {
                // Inserts before the first row that is at least as far away. Example: rows at 2 km
                // and 5 km with an incoming 3 km: 2 >= 3 fails, 5 >= 3 holds, so it goes in at
                // index 1. Ties go before the existing row, rows without an origin location are
                // passed over, and if no row matches, the model is appended.
                for (int i = 0; i < getItemCount(); i++) {
                    Next5 currentNext5 = data.get(i);
                    Location currentLocation = currentNext5.getOriginLocation();
                    Location incomingLocation = next5.getOriginLocation();
                    if (currentLocation != null && incomingLocation != null) {
                        float currentDistance = currentLocation.distanceTo(this.currentLocation);
                        float incomingDistance = incomingLocation.distanceTo(this.currentLocation);
                        // the data should be sorted by origin station distance (ascending)
                        if (currentDistance >= incomingDistance) {
                            data.add(i, next5);
                            notifyItemInserted(i);
                            return;
                        }
                    }
                }
                data.add(next5);
                notifyItemInserted(insertIndex);
            }
        }
    }

    public void showNext5Content(int favId, List<Journey> journeyList, List<NotificationMessage> messages, boolean hasData) {
        int index = findNext5PosByFavId(favId);
        // An unknown id is ignored. The model is changed in place, so the bound item view, which
        // holds the same object, sees the new details when it rebinds.
        if (index != -1) {
            Next5 next5 = data.get(index);
            next5.setServiceDetails(journeyList, messages, hasData);
            notifyItemChanged(index);
        }
    }

    public void showNext5Error(int favId, String msg) {
        int index = findNext5PosByFavId(favId);
        if (index != -1) {
            Next5 next5 = this.data.get(index);
            next5.setError(msg);
            notifyItemChanged(index);
        }
    }

    public void removeNext5(int id) {
        int index = findNext5PosByFavId(id);
        if (index != -1) {
            data.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void onPageChanged(int position) {
        // Null when that page's view isn't laid out, and then nothing resumes.
        Next5ViewHolder next5ViewHolder = (Next5ViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (next5ViewHolder != null) {
            next5ViewHolder.childView.onResume();
        }
    }

    /**
     * First match wins; -1 means the id is absent.
     */
    public int findNext5PosByFavId(int id) {
        for (int i = 0; i < getItemCount(); i++) {
            Next5 next5 = data.get(i);
            if (next5.getFavId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentItemFavId() {
        // The pager position must be within the list; a null entry gives -1.
        Next5 next5 = data.get(parent.getCurrentPosition());
        return next5 == null ? -1 : next5.getFavId();
    }

    public Next5 getDataForPosition(int position) {
        return data.get(position);
    }


    /*
    * Inner class
    * */
    class Next5ViewHolder extends RecyclerView.ViewHolder {
        Next5ItemView childView;

        Next5ViewHolder(View view) {
            super(view);
            childView = (Next5ItemView) view;
        }
    }
}
