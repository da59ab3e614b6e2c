/*
 * Shows each title from a list the caller owns and passes row clicks to one optional listener with
 * the row's position. The list is held by reference, so its owner must notify the adapter after
 * changing it.
 */
package com.valnora.bestpianokeyboard.phonesongload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnora.bestpianokeyboard.R;

import java.util.ArrayList;

/**
 * Lists the device's songs by title; a click on a row reports its position.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ModelAudio> audioArrayList;
    /**
     * Null until setOnItemClickListener runs; clicks before then are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public AudioAdapter(Context context, ArrayList<ModelAudio> audioArrayList) {
        this.context = context;
        this.audioArrayList = audioArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the title reaches the row's text.
        holder.title.setText(audioArrayList.get(position).getaudioTitle());
    }

    @Override
    public int getItemCount() {
        return audioArrayList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.audio_title);
            // Attached once per holder, not per bind, so the position is read when the click
            // happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being
                    // removed, and that value is passed on as is.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }
}
