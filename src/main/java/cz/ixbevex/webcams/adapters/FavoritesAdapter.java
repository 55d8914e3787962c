package cz.ixbevex.webcams.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import cz.ixbevex.webcams.model.FavoriteCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories as check boxes; ticking one marks the category selected.
 */
public class FavoritesAdapter extends ArrayAdapter<FavoriteCategory> {
    private final List<FavoriteCategory> items;

    public FavoritesAdapter(Context context, int resource, List<FavoriteCategory> items) {
        super(context, resource, items);
        this.items = items;
    }

    public Iterable<FavoriteCategory> getItems() {
        return new ArrayList<>(items);
    }

    public void insertItem(int position, FavoriteCategory category) {
        insert(category, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FavoriteCategory category = getItem(position);
        CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(category.getName());
        checkBox.setChecked(category.isSelected());
        checkBox.setOnCheckedChangeListener((button, checked) -> category.setSelected(checked));
        return checkBox;
    }
}
