/*
 * Shows a two-column grid of lock screen backgrounds, lets the user pick one, and stores the
 * picked index in the app's private preferences when the done button is pressed. onCreate binds
 * views and reads the stored index, builds the adapter and grid around it, then registers this
 * screen as the AdController listener and asks for a native ad. Item taps change only
 * selectedBackground and the adapter's selected value until done saves it. Back and done both go
 * through onBackPressed, which may show an interstitial and then finish from onInterstitialClose.
 * A loaded native ad is handed to the adapter and hides the banner.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.adapters.BackgroundPickerAdapter;
import com.talvelor.screen.app.customComponents.AppState;

public class BackgroundPickerActivity extends Activity implements View.OnClickListener, BackgroundPickerAdapter.BgItemViewClickListener, AdController.AdManagerListener {


    View headerLayout;
    ImageView headerBackBtn;
    TextView bgDoneText;
    RecyclerView bgRecyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Index of the chosen background: loaded from BG_SELECTED_PREF_KEY (0 when unset) and replaced
     * on each item tap. Only the done button writes it back, so leaving through the header back
     * button drops the change.
     */
    int selectedBackground;
    BackgroundPickerAdapter bgItemAdapter;

    Typeface typeface;
    RelativeLayout bgDoneBtn;
    /**
     * nativeLoaded turns true once a native ad arrives and never resets, so after that
     * onBannerLoaded no longer makes the banner visible.
     */
    boolean nativeLoaded, isInterstitialShow;
    /**
     * Static, so every instance shares one preferences reference; initialize reassigns it on each
     * onCreate.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    /**
     * Banner container; onDestroy and onBannerClicked treat its first child as an AdView.
     */
    public RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_picker);
        initialize();
        initList();
        new AdController(this, false);
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
            AdController.getInstance().getNativeAd();
        }
        nativeLoaded = false;
        isInterstitialShow = false;
        initBannerAM();
        isInterstitialShow = false;
    }

    /**
     * Must run before initList, which reads the stored index through the spf set here.
     */
    void initialize() {
        // init spf
        spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();

        // init variable
        bgDoneText = findViewById(R.id.bg_done_text);
        BannerHolder = findViewById(R.id.BannerHolder);
        // init view
        bgDoneBtn = findViewById(R.id.bg_done_btn);

        // init header
        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);

        // set onClick
        headerBackBtn.setOnClickListener(this);
        bgDoneBtn.setOnClickListener(this);

        //set font
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        bgDoneText.setTypeface(typeface);


        spfEdit.apply();
    }


    /**
     * The stored index serves both as the adapter's selected value and as the scroll position,
     * matching listViewClickListener, which stores the tapped position as the index.
     */
    private void initList() {

        // init variable
        selectedBackground = spf.getInt(getString(R.string.BG_SELECTED_PREF_KEY), 0);

        // init view
        bgRecyclerView = findViewById(R.id.bg_recycler_view);
        // init adapter
        bgItemAdapter = new BackgroundPickerAdapter(this, this, selectedBackground);
        // init layout manager
        gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        // view type 0 spans the full row, all other items take one column
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch(bgItemAdapter.getItemViewType(position)){
                    case 0 :
                        return 2;
                    default :
                        return 1;
                }
            }
        });
        // bind list adapter with list view
        bgRecyclerView.setLayoutManager(gridLayoutManager);
        bgRecyclerView.setAdapter(bgItemAdapter);
        bgRecyclerView.setHasFixedSize(true);
        // set animator
        bgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Brings the saved choice into view on open; with the default 0 the list stays at the top.
        bgRecyclerView.scrollToPosition(selectedBackground);
    }

    /**
     * Adds a banner from AdController to the holder found in initialize. When there is no
     * AdController instance, the holder is looked up again and cleared, and nothing is added.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }else{
                BannerHolder=findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdController.getInstance() != null) {
                    BannerHolder.addView(AdController.getInstance().getBanner(this));
                }
            }
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible and points AdController callbacks at this screen again, because
        // other screens also register themselves as the listener.
        AppState.getInstance().SetVisible(true);
        AdController.inApp=true;
        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        // Rebuilds the banner only when the holder reference is missing; an existing holder keeps
        // its current banner.
        if(BannerHolder==null){
            BannerHolder=findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause and set again in onResume.
        AdController.inApp = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner's AdView; the cast assumes the holder's first child is an AdView and
        // throws ClassCastException otherwise.
        if(BannerHolder!=null) {
            if (BannerHolder.getChildCount() > 0) {
                ((AdView) (BannerHolder.getChildAt(0))).destroy();
            }
        }

    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app not visible only when the user leaves by their own action, such as
        // pressing Home; ordinary pauses keep it visible.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    public void listViewClickListener(View view, int position) {
        // Updates the adapter's selection and the local copy together; nothing is saved here.
        bgItemAdapter.setSelectedBackground(position);
        selectedBackground = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg_done_btn:
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen reads the new index right away.
                spfEdit.putInt(getString(R.string.BG_SELECTED_PREF_KEY), selectedBackground);
                spfEdit.apply();
                this.onBackPressed();
                break;
            case R.id.header_back_btn:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no AdController, back closes the screen at once. When showAd returns true,
        // finishing waits for onInterstitialClose.
        if(AdController.getInstance()==null)
            BackgroundPickerActivity.this.finish();
        else if(AdController.getInstance().showAd(getString(R.string.Back))==false){
            BackgroundPickerActivity.this.finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String placement) {
    }

    @Override
    public void onInterstitialShow(String placement) {
        isInterstitialShow = true;
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Completes the back flow that onBackPressed deferred, once the interstitial is dismissed.
        BackgroundPickerActivity.this.finish();
    }

    @Override
    public void onNativeClicked() {
        // Asks for a fresh native ad after a click; it arrives through onNativeLoaded. This call
        // assumes an AdController instance exists.
        AdController.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        nativeLoaded = true;
        // The adapter gets the ad and rebuilds every item, then the banner is hidden. Because
        // nativeLoaded blocks onBannerLoaded, the banner stays hidden for the rest of this
        // screen's life.
        bgItemAdapter.nativeAd = ad;
        bgItemAdapter.notifyDataSetChanged();
        if (BannerHolder != null && BannerHolder.getVisibility() == View.VISIBLE)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked AdView and swaps in a new banner from getBanner. BannerHolder must
        // already be non-null, since this method does not check it.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) (BannerHolder.getChildAt(0))).destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if(!nativeLoaded&&BannerHolder!=null){
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder!=null) {
            // GONE hides the holder and also frees its space in the layout.
            BannerHolder.setVisibility(View.GONE);
        }
    }
}
