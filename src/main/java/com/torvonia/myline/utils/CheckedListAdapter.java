/*
 * Backs a list of text rows that each toggle a checked flag. The flags live in a boolean array
 * parallel to the item array: getView paints each row from its flag, and a tap on the row text
 * flips the flag, refreshes the list and reports the row's text with its new state to the
 * listener. Every item starts unchecked. setChecked changes a flag without notifying anyone, so
 * the caller has to refresh the view itself.
 */
package com.torvonia.myline.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvonia.myline.R;

public class CheckedListAdapter  extends BaseAdapter implements View.OnClickListener {

    private String[] mItems;
    /**
     * Always the same length as mItems, because it is sized from the items in the constructor.
     */
    private boolean[] mChecked;
    private LayoutInflater mInflater;
    private ItemCheckedListener mListener;
    private Context context;

    public interface ItemCheckedListener {
        public void onItemCheckedChanged(String item, boolean isChecked);
    }

    public CheckedListAdapter(String[] items, ItemCheckedListener listener, Context ctx) {
        this(items, listener, LayoutInflater.from(ctx));
        this.context = ctx;
    }

    public CheckedListAdapter(String[] items,
                              ItemCheckedListener listener,
                              LayoutInflater inflater) {
        mItems = items;
        mChecked = new boolean[items.length];
        mListener = listener;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Each call returns a new pair of the text and its current flag, so a later toggle is not
        // reflected in a pair taken earlier.
        return new Pair<>(mItems[position], mChecked[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = mInflater.inflate(R.layout.listrow_time_day, parent, false);
        }

        TextView txtView = v.findViewById(R.id.listrow_day_text);
        ImageView imgView = v.findViewById(R.id.listrow_day_indicator);
        txtView.setText(mItems[position]);
        // The row position is stored as the tag so the single shared onClick can find the row. A
        // recycled view gets its tag overwritten on every bind.
        txtView.setTag(position);
        txtView.setOnClickListener(this);
        // Checked rows show dark grey text and unchecked rows show white.
        txtView.setTextColor(mChecked[position] ? ContextCompat.getColor(txtView.getContext(), R.color.txt_grey_dark) : ContextCompat.getColor(txtView.getContext(), R.color.white));
        imgView.setImageResource(mChecked[position] ? R.drawable.checked : R.drawable.unchecked);
        return v;
    }

    public void setChecked(int position, boolean checked) {
        mChecked[position] = checked;
    }

    @Override
    public void onClick(View v) {
        // Depends on the position tag that getView set on this text view.
        int pos = (Integer) v.getTag();
        mChecked[pos] = !mChecked[pos];
        notifyDataSetChanged();
        // The listener receives the displayed text, not the position, together with the flag after
        // it was flipped.
        mListener.onItemCheckedChanged(((TextView)v).getText().toString(), mChecked[pos]);
    }
}
