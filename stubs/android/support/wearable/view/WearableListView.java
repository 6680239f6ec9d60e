// Stand-in for the legacy Wear support library's android.support.wearable.view.WearableListView
// (no registry serves it): a vertical RecyclerView that lists its adapter's rows, reports a tap on
// a row to its ClickListener and passes scrolling on to its OnScrollListeners.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * Never called in this stub; the support library calls it on a tap in the empty space
         * above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener mClickListener;
    private final List<OnScrollListener> mOnScrollListeners = new ArrayList<>();
    private int mCentralPosition = -1;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A plain LinearLayoutManager with no snapping; the support library's list settles a row
        // into the centre after a scroll.
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        if (mClickListener != null) {
                            mClickListener.onClick((ViewHolder) getChildViewHolder(row));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : mOnScrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = computeVerticalScrollOffset();
                int central = findCentralPosition();
                for (OnScrollListener listener : mOnScrollListeners) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(offset);
                }
                if (central != NO_POSITION && central != mCentralPosition) {
                    mCentralPosition = central;
                    for (OnScrollListener listener : mOnScrollListeners) {
                        listener.onCentralPositionChanged(central);
                    }
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /** Adapter position of the row that covers the vertical centre of the list. */
    private int findCentralPosition() {
        int centre = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= centre && child.getBottom() >= centre) {
                return getChildAdapterPosition(child);
            }
        }
        return NO_POSITION;
    }
}
