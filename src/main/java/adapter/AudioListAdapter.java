/*
 * Shows each pending audio Uri as one text row in the platform's one-line list layout. Rows read
 * the shared MobileApp.pendingUris list directly, so each bind reflects that list's current order
 * and size.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranodex.informer.wear.MobileApp;

/**
 * Lists the file names of the audio files still waiting in MobileApp.pendingUris.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        AudioViewHolder(View view) {
            super(view);
            // text1 is the id of the only TextView inside simple_list_item_1.
            nameText = view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // This never runs while the list is null, because getItemCount then returns 0 and no row
        // is bound.
        holder.nameText.setText(MobileApp.getFileName(MobileApp.pendingUris.get(position)));
    }

    @Override
    public int getItemCount() {
        return MobileApp.pendingUris == null ? 0 : MobileApp.pendingUris.size();
    }
}
