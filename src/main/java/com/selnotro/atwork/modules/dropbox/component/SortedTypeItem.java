/*
 * Inflates a grid of Dropbox entries with a divider below it and reports a tapped entry to the
 * listener given to the constructor. setList hands the entries to a DropboxTypeAdapter, and a tap
 * maps the grid position back to that adapter's entry. setDividerVisible lets the container show
 * or remove the divider.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.AtWorkGridView;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxTypeAdapter;

import java.util.List;

public class SortedTypeItem extends LinearLayout {

    private DropboxSelectListener itemSelectListener;

    private AtWorkGridView imageGrid;
    private DropboxTypeAdapter adapter;

    private View divider;

    public interface DropboxSelectListener {
        void onSelect(Dropbox dropbox);
    }

    public SortedTypeItem(Context context, DropboxSelectListener listener) {
        super(context);
        // The listener is stored before initView wires the grid. Taps call it without a null
        // check, so pass a non-null one.
        itemSelectListener = listener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_sorted_type_item, this);
        imageGrid = (AtWorkGridView) view.findViewById(R.id.sorted_image_grid);
        divider = view.findViewById(R.id.v_line);

        adapter = new DropboxTypeAdapter(context);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener((parent, view1, position, id) -> onTypeItemClick(parent, view1, position, id));
    }

    private void onTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemSelectListener.onSelect(adapter.getDropbox(position));
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            // GONE frees the divider's space rather than only hiding it.
            divider.setVisibility(GONE);
        }
    }

    public void setList(List<Dropbox> list) {
        // Replaces the adapter's entries, and positions in later taps refer to this list.
        adapter.setList(list);
    }
}
