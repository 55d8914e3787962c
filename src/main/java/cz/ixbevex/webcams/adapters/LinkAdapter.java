package cz.ixbevex.webcams.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import cz.ixbevex.webcams.model.Link;

import java.util.List;

public class LinkAdapter extends ArrayAdapter<Link> {
    public LinkAdapter(Context context, List<Link> links) {
        super(context, android.R.layout.simple_list_item_1, links);
    }
}
