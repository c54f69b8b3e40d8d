/*
 * Backs the quick-create grid with a BaseAdapter over a list of KjEntity. getView reuses a
 * recycled row when it is given one and binds the entity's icon, name and a fresh oval background
 * in the entity's colour.
 */
package com.rentedex.cmp.ui.main.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;

import java.util.List;

/** The quick-create grid: each entry's icon on a circle of its colour, with its name below. */
public class KJDataAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<PopKJDialog.KjEntity> entities;

    public KJDataAdapter(Activity activity, List<PopKJDialog.KjEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The other methods read the list directly and are only
        // called for positions below this count.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entity's own id, not its position.
        return entities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates against the parent without attaching, so the grid attaches the row itself.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_kj, parent, false);
        PopKJDialog.KjEntity entity = entities.get(position);
        ImageView icon = view.findViewById(R.id.iv_kj_icon);
        icon.setImageResource(entity.getIcon());
        // A new drawable on every bind means a recycled row never keeps the previous entity's
        // colour.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(entity.getBgColor());
        icon.setBackground(circle);
        ((TextView) view.findViewById(R.id.tv_kj_name)).setText(entity.getName());
        return view;
    }
}
