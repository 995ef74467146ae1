/*
 * Shows a dialog listing line names that cannot be cancelled. Tapping a row passes that name to
 * the callback and then dismisses the dialog. The exit button dismisses without calling back. The
 * list is copied at construction, and copied again by the adapter, so later changes to the
 * caller's list do not appear.
 */
package com.torvonia.myline.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.R;

import java.util.ArrayList;
import java.util.List;

public class LineSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = LineSelectDialog.class.getName();
    private ListView mList;
    /**
     * Snapshot taken in the constructor; onCreate hands it to the adapter.
     */
    private List<String> lines;

    public interface FavouriteLineClickListener{
        void favouriteLineClicked(String lineName);
    }

    /**
     * May be null; onItemClick checks before calling it.
     */
    private FavouriteLineClickListener mCallback;

    public LineSelectDialog(Context context, List<String> lines, FavouriteLineClickListener callback){
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

        mCallback = callback;
        // A null list makes the ArrayList copy constructor throw NullPointerException.
        this.lines = new ArrayList<>(lines);
        // Back and outside touches do not close it, so only the exit button or choosing a line
        // dismisses it.
        setCancelable(false);
        setTitle(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_line_select);
        findViewById(R.id.select_line_btn_exit).setOnClickListener(this);

        mList = findViewById(R.id.select_line_lst_lines);
        mList.setAdapter(new LineListAdapter(lines));
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the exit button is registered with this listener.
        if(view.getId() == R.id.select_line_btn_exit){
            this.dismiss();
            return;
        }
    }

    @Override
    public void show() {
        super.show();
        // Transparent window background so only the dialog layout is visible
        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads from the adapter's own copy; the cast holds because getItem returns the String at
        // that index.
        String selected_line = (String) adapterView.getItemAtPosition(i);
        if(mCallback != null){
            mCallback.favouriteLineClicked(selected_line);
        }
        // Dismisses after the callback whether or not a callback was given.
        dismiss();
    }

    /**
     * Non-static inner class so getView can use the dialog's getLayoutInflater.
     */
    private class LineListAdapter extends BaseAdapter{
        List<String> lines;

        LineListAdapter(List<String> lines){
            this.lines = new ArrayList<>(lines);
        }
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int i) {
            return lines.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; this stays stable because the copied list never
            // changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is offered, and otherwise reuses it.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.listrow_line_select, viewGroup, false);
            }
            TextView text = view.findViewById(R.id.listrow_train_line_name);
            text.setText(lines.get(i));
            return view;
        }

        @Override
        public boolean isEmpty() {
            return lines.size() == 0;
        }
    }
}
