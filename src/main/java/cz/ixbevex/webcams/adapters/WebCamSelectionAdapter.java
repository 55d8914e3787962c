package cz.ixbevex.webcams.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.ixbevex.webcams.model.WebCam;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored webcams by name; a tap hands the webcam to the listener.
 */
public class WebCamSelectionAdapter extends RecyclerView.Adapter<WebCamSelectionAdapter.Holder> {
    public interface OnWebCamSelectedListener {
        void onWebCamSelected(WebCam webCam);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final OnWebCamSelectedListener listener;
    private List<WebCam> webCams = new ArrayList<>();

    public WebCamSelectionAdapter(OnWebCamSelectedListener listener) {
        this.listener = listener;
    }

    public void setWebCams(List<WebCam> webCams) {
        this.webCams = webCams;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final WebCam webCam = webCams.get(position);
        ((TextView) holder.itemView).setText(webCam.getName());
        holder.itemView.setOnClickListener(view -> listener.onWebCamSelected(webCam));
    }

    @Override
    public int getItemCount() {
        return webCams.size();
    }
}
