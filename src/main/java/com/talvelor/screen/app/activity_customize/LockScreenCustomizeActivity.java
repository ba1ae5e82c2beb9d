/*
 * Hub of the lock-screen settings: five rows each open their own settings screen, and the done and
 * header back buttons both leave through onBackPressed. onCreate finds the views in initialize,
 * then setFont and setOnClicks use them, so those two must run after it. Sub-screens are started
 * on top of this one without finishing it, so returning from any of them lands back here. Banner
 * and interstitial handling, and the app-visibility and inApp flags, follow the same lifecycle as
 * the date format screen.
 */
package com.talvelor.screen.app.activity_customize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.R;
import com.talvelor.screen.app.customComponents.AppState;

public class LockScreenCustomizeActivity extends Activity implements View.OnClickListener, AdController.AdManagerListener {

    View headerLayout;
    ImageView headerBackBtn;
    RelativeLayout setBgBtn, setTimeBtn, setDateBtn, setNotificationBtn, setBatteryBtn, customizeDoneBtn;
    TextView setBgText, setTimeText, setDateText, setNotificationText, setBatteryText, customizeDoneText;

    Typeface typeface;
    RelativeLayout BannerHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_customize);

        // The new object is not kept; later code reaches the controller only through
        // AdController.getInstance(), checked for null at each use.
        new AdController(this,false);

        initialize();
        setFont();
        setOnClicks();

        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }
    /**
     * Adds a banner only if initialize found BannerHolder; with no controller instance it re-finds
     * and empties the holder and checks again, which adds a banner only if an instance exists by
     * then.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdController.getInstance() != null)
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            else {
                BannerHolder = this.findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (AdController.getInstance() != null) {
                    BannerHolder.addView(AdController.getInstance().getBanner(this));
                }
            }
        }
    }
    void initialize()
    {
        BannerHolder=findViewById(R.id.BannerHolder);
        headerLayout = findViewById(R.id.header_layout);
        // The back button is looked up inside the header layout, not the whole window.
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        setBgBtn = findViewById(R.id.set_bg_btn);
        setTimeBtn = findViewById(R.id.set_time_btn);
        setDateBtn = findViewById(R.id.set_date_btn);
        setNotificationBtn = findViewById(R.id.set_notification_btn);
        setBatteryBtn = findViewById(R.id.set_battery_btn);
        customizeDoneBtn = findViewById(R.id.customize_done_btn);

        setBgText = findViewById(R.id.set_bg_text);
        setTimeText = findViewById(R.id.set_time_text);
        setDateText = findViewById(R.id.set_date_text);
        setNotificationText = findViewById(R.id.set_notification_text);
        setBatteryText = findViewById(R.id.set_battery_text);
        customizeDoneText = findViewById(R.id.customize_done_text);
    }

    private void setFont(){

        // The typeface is loaded here rather than in initialize, so it is set only after setFont
        // runs.
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        setBgText.setTypeface(typeface);
        setTimeText.setTypeface(typeface);
        setDateText.setTypeface(typeface);
        setNotificationText.setTypeface(typeface);
        setBatteryText.setTypeface(typeface);
        customizeDoneText.setTypeface(typeface);
    }

    private void setOnClicks(){

        setBgBtn.setOnClickListener(this);
        setTimeBtn.setOnClickListener(this);
        setDateBtn.setOnClickListener(this);
        setNotificationBtn.setOnClickListener(this);
        setBatteryBtn.setOnClickListener(this);
        customizeDoneBtn.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row starts its screen without finishing this one, so back from a sub-screen returns
        // here; an unknown id falls through and does nothing.
        switch (view.getId()){

            case R.id.set_bg_btn:{
                Intent intent = new Intent(LockScreenCustomizeActivity.this,
                        BackgroundPickerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.set_time_btn:{
                Intent intent = new Intent(LockScreenCustomizeActivity.this,
                        TimeFormatPickerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.set_date_btn:{
                Intent intent = new Intent(LockScreenCustomizeActivity.this,
                        DateFormatActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.set_notification_btn:{
                Intent intent = new Intent(LockScreenCustomizeActivity.this,
                        NotificationOptionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.set_battery_btn:{
                Intent intent = new Intent(LockScreenCustomizeActivity.this,
                        BatteryOptionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.customize_done_btn:{
                onBackPressed();
                break;
            }
            // Done and back behave the same: both go through the ad check in onBackPressed.
            case R.id.header_back_btn:{
                onBackPressed();
                break;
            }
        }
    }



    @Override
    public void onBackPressed() {
        // If showAd returns true the screen stays open until onInterstitialClose finishes it;
        // otherwise it closes at once.
        if(AdController.getInstance()==null||!AdController.getInstance().showAd(getString(R.string.Back)))finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user leaves for another app; onResume sets it back
        // to visible.
        AppState.getInstance().SetVisible(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // inApp is true only between onResume and onPause of this screen.
        AdController.inApp = true;

        if (AdController.getInstance() != null) {
            AdController.getInstance().setAdManagerListener(this);
        }
        // Runs only when initialize did not find BannerHolder; if the lookup here also finds
        // nothing, removeAllViews throws.
        if (BannerHolder == null) {
            BannerHolder = this.findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        AdController.inApp = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cast assumes the holder's first child is the AdView that getBanner returned.
        if (BannerHolder != null&&BannerHolder.getChildCount()>0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }
    @Override
    public void onInterstitialLoaded(String location) {

    }

    @Override
    public void onInterstitialClose(String location) {
        // Completes a back press that was held open to show an interstitial.
        finish();
    }

    @Override
    public void onBannerLoaded() {
        if(BannerHolder != null){
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null){
            // GONE, not INVISIBLE, so the empty holder takes no space in the layout.
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked banner and puts a newly fetched one in its place.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onInterstitialShow(String location) {

    }

    @Override
    public void onNativeClicked() {

    }
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

}
