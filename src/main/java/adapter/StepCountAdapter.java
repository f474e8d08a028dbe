/*
 * Builds a fixed row of count marker views, one per workout step, each inflated from the
 * step-count item layout and coloured by its position. Positions below currentIndex get the
 * primary colour and the rest the incomplete colour. Because count and currentIndex are final,
 * showing more progress means giving the list a new adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.exerciseforkids.R;

/**
 * One small marker per workout step; steps before currentIndex are shown as done.
 */
public class StepCountAdapter extends RecyclerView.Adapter<StepCountAdapter.ViewHolder> {

    private final int count;
    private final Context context;
    private final int currentIndex;

    public StepCountAdapter(int count, Context context, int currentIndex) {
        this.count = count;
        this.context = context;
        this.currentIndex = currentIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_step_count, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Colour is set on every bind because holders are recycled, e.g. currentIndex 2 with count
        // 4 gives two primary markers followed by two incomplete ones.
        int color = position < currentIndex ? R.color.colorPrimary : R.color.incomplete;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
