/*
 * Fills a RecyclerView grid with drawables found by name. The constructor counts them once by
 * probing lock_bg_0, lock_bg_1 and on until a name is missing, and each bind looks its image up by
 * the same name. Taps reach the BgItemViewClickListener with the row's adapter position, and
 * setSelectedBackground moves the mark by rebinding rows. Assigning nativeAd changes getItemCount
 * and lets the ad row bind, but the adapter sends no change notice of its own for it.
 */
package com.talvelor.screen.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talvelor.screen.app.R;

/**
 * Grid of the lock backgrounds: position p shows drawable lock_bg_p, and the selected one is
 * marked. While nativeAd is set, a full-width native ad row (view type 0) follows the
 * backgrounds, so positions stay background indexes.
 */
public class BackgroundPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these by position, and onCreateViewHolder picks the layout from
     * them.
     */
    private static final int VIEW_TYPE_NATIVE_AD = 0;
    private static final int VIEW_TYPE_BACKGROUND = 1;

    public UnifiedNativeAd nativeAd;
    private final Context context;
    private final BgItemViewClickListener clickListener;
    private final int backgroundCount;
    private int selectedBackground;

    public BackgroundPickerAdapter(Context context, BgItemViewClickListener clickListener, int selectedBackground) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedBackground = selectedBackground;
        int count = 0;
        // Counting stops at the first missing index: lock_bg_0 to lock_bg_2 plus lock_bg_4 gives a
        // count of 3, and no lock_bg_0 gives 0.
        while (backgroundId(count) != 0) {
            count++;
        }
        backgroundCount = count;
    }

    private int backgroundId(int position) {
        // getIdentifier returns 0 for a name with no drawable, which is what ends the counting
        // loop; the lookup runs again on every bind.
        return context.getResources().getIdentifier("lock_bg_" + position, "drawable", context.getPackageName());
    }

    public void setSelectedBackground(int position) {
        int previous = selectedBackground;
        selectedBackground = position;
        // Both rows are rebound because onBindViewHolder sets the mark from selectedBackground, so
        // the old mark hides and the new one shows.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The ad row sits after the last background: with 5 backgrounds and an ad there are 6
        // items, and the ad is at position 5.
        return nativeAd != null ? backgroundCount + 1 : backgroundCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position < backgroundCount ? VIEW_TYPE_BACKGROUND : VIEW_TYPE_NATIVE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_NATIVE_AD) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the ad views are found
            // and filled at bind time.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.native_ad_small, parent, false)) {
            };
        }
        return new BackgroundHolder(inflater.inflate(R.layout.bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BackgroundHolder) {
            BackgroundHolder bgHolder = (BackgroundHolder) holder;
            bgHolder.image.setImageResource(backgroundId(position));
            bgHolder.selectedMark.setVisibility(position == selectedBackground ? View.VISIBLE : View.INVISIBLE);
            // The position is read when the click happens, not captured at bind, so the listener
            // gets the row's index as it is then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.listViewClickListener(view, holder.getAdapterPosition());
                }
            });
        } else if (nativeAd != null) {
            // The cast relies on native_ad_small having a UnifiedNativeAdView as its root.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) holder.itemView;
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // setNativeAd comes after the asset views are registered and filled, so the ad is
            // attached to views that already hold its text.
            adView.setNativeAd(nativeAd);
        }
    }

    public interface BgItemViewClickListener {
        void listViewClickListener(View view, int position);
    }

    static class BackgroundHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView selectedMark;

        BackgroundHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bg_item_image);
            selectedMark = itemView.findViewById(R.id.bg_item_selected);
        }
    }
}
