/*
 * Settings screen that turns a lock screen service on and off, lets the user set a PIN through a
 * dialog, and opens the customization screen. State is stored in a preferences file named after
 * the package: a boolean under lock_on_key, an int under the package name and the PIN string.
 * Turning the lock on goes through the enable button, then the READ_PHONE_STATE permission on M
 * and later, then the overlay permission, then checkForPass. checkForPass either opens
 * PasswordDialog or flips the checkbox, and ChangeCheckBoxValue then saves the state and starts or
 * stops LockService. When overlay settings are opened, the return is handled in onResume through
 * static flags. The screen also shows banner and native ads from AdController, and a loaded native
 * ad hides the banner.
 */
package com.talvelor.screen.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talvelor.screen.app.Manager.AdController;
import com.talvelor.screen.app.activity_customize.LockScreenCustomizeActivity;
import com.talvelor.screen.app.customComponents.AppState;
import com.talvelor.screen.app.customComponents.PasswordDialog;
import com.talvelor.screen.app.services.LockService;
import com.talvelor.screen.app.services.OverlayPermissionService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LockOptionActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdController.AdManagerListener {
    /**
     * Static and read once in onCreate from the PIN preference, with "" as the default. An empty
     * value is what checkForPass and the password dialog's dismiss handler treat as no PIN set;
     * being static, code outside this instance can read and change it.
     */
    public static String CURRENT_PASSWORD;
    View headerLayout;

    RelativeLayout enableLockScreenBtn, setPasswordBtn, customizeBtn, BannerHolder,NativeHolder;

    CheckBox enableLockScreenCheckBox;

    TextView enableLockScreenText, setPasswordText, customizeText;

    ImageLoader imageLoader;

    ImageView headerBackBtn;

    /**
     * Static flag read in onResume: when it and OverlayPermissionService.isPermissionEnabled are
     * both true, the resumed screen goes straight into checkForPass. loadApp and onResume set it
     * back to false.
     */
    public static boolean RESUME_FROM_SERVICE = false;

    Toast mToast;

    Typeface typeface;

    /**
     * Loaded from lock_on_key in onCreate and used by loadApp and initialize. ChangeCheckBoxValue
     * writes the preference but not this field; only the dismiss handler in showPasswordDialog
     * assigns it.
     */
    boolean lockIsOn;
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;

    private static String[] PERMISSION_LIST = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Request code sent with the READ_PHONE_STATE request and matched in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * True when READ_PHONE_STATE is granted or the platform is older than M. It decides whether
     * the enable button goes on to the overlay check or to the permission dialog.
     */
    private boolean appIsUsable;
    /**
     * Set when a native ad is clicked, so that the next onResume skips its native ad request once,
     * because onNativeClicked has already asked for a new one.
     */
    private boolean nativeClicked=false;
    /**
     * Once true, onBannerLoaded no longer shows the banner. Nothing in this class sets it back to
     * false.
     */
    private boolean nativeLoaded=false;

    /**
     * Shows an explaining dialog before the system prompt; both branches build the same dialog.
     * The request only starts when OK is pressed, so closing the dialog with back leaves the
     * permission unrequested.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LockOptionActivity.this);
            alertDialog.setMessage(getString(R.string.permission_have_to));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(LockOptionActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            final AlertDialog alert = alertDialog.create();
            alert.show();

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LockOptionActivity.this);
            alertDialog.setMessage(getString(R.string.permission_have_to));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(LockOptionActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            final AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Only a single-entry result is handled. An empty array, as returned when the request
            // is interrupted, matches neither branch and changes nothing.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                this.appIsUsable = false;
                // The box is unchecked and ChangeCheckBoxValue is called directly because
                // onCheckedChanged does nothing. This stops LockService, sends the off broadcast
                // and stores false.
                enableLockScreenCheckBox.setChecked(false);
                ChangeCheckBoxValue(enableLockScreenCheckBox);
                // After a denial, a false rationale answer means the system will not ask again, so
                // this dialog offers a Settings button that opens this app's details page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LockOptionActivity.this);
                    alertDialog.setTitle(getString(R.string.permission_have_to));
                    alertDialog.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // The details page opens as a separate task and is kept out of history
                            // and recents.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);

                        }
                    });
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    final AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant runs the same steps as a granted start: loadApp restarts the service if
                // the stored flag was on, then the overlay check continues the enable flow the
                // user began.
                this.appIsUsable = true;
               loadApp();
                checkDrawOverlayPermission();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_option);

        // The instance is not kept here; later code reaches it through AdController.getInstance(),
        // which is checked for null at each use.
        new AdController(LockOptionActivity.this,false);

        // The preferences file is named after the package, and spfEdit is the one editor reused by
        // every write in this class.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit = spf.edit();
        lockIsOn = spf.getBoolean(getString(R.string.lock_on_key), false);
        CURRENT_PASSWORD = spf.getString(getString(R.string.PIN_PREF_KEY),"");
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        spfEdit.apply();
        // Runtime permissions only exist from M on; below it the permission is granted at install,
        // so the app counts as usable at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
                this.appIsUsable=false;
            else {
                this.appIsUsable=true;
                loadApp();
            }
        }else{
            this.appIsUsable=true;
            loadApp();
        }

        // Order matters: initialize needs the typeface set above and appIsUsable to pick the first
        // checkbox state, and initBannerAM needs the BannerHolder that initialize finds.
        initImageLoader();
        initialize();
        if(AdController.getInstance()!= null )
            AdController.getInstance().setAdManagerListener(LockOptionActivity.this);
        initBannerAM();
    }
    /**
     * Adds a banner only when AdController has an instance; with none, the holder stays empty.
     */
    private void initBannerAM(){
        if(BannerHolder!=null){
            if(AdController.getInstance()!= null ) {
                BannerHolder.addView(AdController.getInstance().getBanner(LockOptionActivity.this));
            }
            else{
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if(AdController.getInstance()!= null ) {
                    BannerHolder.addView(AdController.getInstance().getBanner(LockOptionActivity.this));
                }
            }
        }
    }

    /**
     * Sets up the shared ImageLoader singleton with disk caching, exact stretched scaling, full
     * ARGB_8888 bitmaps and a weak-reference memory cache, so cached bitmaps can be reclaimed when
     * memory runs short.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(imageLoaderConfiguration);
    }

    /**
     * Restarts LockService when the stored flag says the lock is on. Clearing RESUME_FROM_SERVICE
     * here means onResume won't call checkForPass until something sets it again.
     */
    private void loadApp(){
        RESUME_FROM_SERVICE = false;
        if(lockIsOn) {
            foregroundStartService();
        }
    }

    private void initialize() {
        BannerHolder = findViewById(R.id.BannerHolder);
        NativeHolder = findViewById(R.id.native_ad_holder);

        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = headerLayout.findViewById(R.id.header_back_btn);
        enableLockScreenBtn = findViewById(R.id.enable_lockscreen_btn);
        setPasswordBtn = findViewById(R.id.set_password_btn);
        customizeBtn = findViewById(R.id.customize_btn);
        enableLockScreenText = findViewById(R.id.enable_lockscreen_text);
        enableLockScreenText.setTypeface(typeface);
        setPasswordText = findViewById(R.id.set_password_text);
        setPasswordText.setTypeface(typeface);
        customizeText = findViewById(R.id.customize_text);
        customizeText.setTypeface(typeface);
        enableLockScreenCheckBox = findViewById(R.id.enable_lockscreen_checkbox);
        enableLockScreenCheckBox.setOnCheckedChangeListener(this);
        // The first state comes from storage only when the permission is held; otherwise the box
        // starts unchecked. ChangeCheckBoxValue runs either way, so the service and both stored
        // values follow the box. For example, lock stored on with the permission granted keeps
        // LockService running, while a missing permission stops it and stores false.
        if(this.appIsUsable){
            enableLockScreenCheckBox.setChecked(lockIsOn);
            ChangeCheckBoxValue(enableLockScreenCheckBox);
        }else{
            enableLockScreenCheckBox.setChecked(false);
            ChangeCheckBoxValue(enableLockScreenCheckBox);
        }


        customizeBtn.setOnClickListener(this);
        setPasswordBtn.setOnClickListener(this);
        enableLockScreenBtn.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);
    }


    void showPasswordDialog(){
        PasswordDialog pd = new PasswordDialog(this, typeface);
        pd.setCancelable(true);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // CURRENT_PASSWORD is read when the dialog closes, so a PIN stored while it was
                // open counts. An empty PIN turns the stored lock flag off but leaves the checkbox
                // as it is.
                if(CURRENT_PASSWORD.equals("")){
                    lockIsOn = false;
                    spfEdit.putBoolean(getString(R.string.lock_on_key), lockIsOn);
                    spfEdit.apply();
                }else if(PasswordDialog.OK_CLICKED){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //If the draw over permission is not available open the settings screen to grant the permission.
                        if (!Settings.canDrawOverlays(getApplicationContext())) {
                            Intent intent = new Intent(LockOptionActivity.this, OverlayPermissionService.class);
                            startService(intent);
                            Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivity(intent2);
                        } else {
                            enableLockScreenCheckBox.setChecked(true);
                            ChangeCheckBoxValue(enableLockScreenCheckBox);
                        }
                    }else {
                        enableLockScreenCheckBox.setChecked(true);
                        ChangeCheckBoxValue(enableLockScreenCheckBox);
                    }
                }
            }
        });

        pd.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The enable button needs the phone-state permission first; once it is granted, the
            // overlay check leads to checkForPass.
            case R.id.enable_lockscreen_btn:
                if(appIsUsable)
                    checkDrawOverlayPermission();
                else {
                    requestPermissions();
                }
                break;

            case R.id.header_back_btn:
                onBackPressed();
                break;

            case R.id.set_password_btn:
                // A PIN can only be set while the lock is enabled.
                if(enableLockScreenCheckBox.isChecked()){
                    showPasswordDialog();
                }else{
                    // Cancelling the previous toast keeps repeated taps from queueing several
                    // messages.
                    if(mToast != null)
                        mToast.cancel();
                    mToast= Toast.makeText(this, "Enable lock screen first", Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;

            case R.id.customize_btn:
                startActivity(new Intent(this, LockScreenCustomizeActivity.class));
                break;
        }
    }


    /**
     * Does nothing. Every state change goes through explicit ChangeCheckBoxValue calls, so a plain
     * setChecked, as in onResume, changes neither storage nor the service.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    /**
     * Writes the int under the package-name key and the lock_on_key boolean together. Checked
     * gives 1 and true plus a start request to LockService; unchecked gives 0 and false, a stop
     * request, and a broadcast whose action is the package name.
     */
    private void ChangeCheckBoxValue(CompoundButton compoundButton){
        if(compoundButton.isChecked()) {
            spfEdit.putInt(getPackageName(), 1);
            spfEdit.apply();
            foregroundStartService();
        }else{
            spfEdit.putInt(getPackageName(), 0);
            spfEdit.apply();
            foregroundStopService();
            Intent intent = new Intent();
            intent.setAction(getPackageName());
            sendBroadcast(intent);
        }
        spfEdit.putBoolean(getString(R.string.lock_on_key), compoundButton.isChecked());
        spfEdit.apply();
    }

    /**
     * Both helpers send LockService an action string to tell start from stop; the stop request is
     * delivered through startService as well.
     */
    private void foregroundStartService(){
        Intent startIntent = new Intent(this, LockService.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(startIntent);
    }

    private void foregroundStopService(){
        Intent startIntent = new Intent(this, LockService.class);
        startIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        startService(startIntent);
    }

    /**
     * With no PIN, enabling goes through the password dialog. With a PIN, each call flips the box
     * and applies it: for example, checked becomes unchecked and LockService is stopped.
     */
    void checkForPass(){
        if(CURRENT_PASSWORD.equals("")){
            showPasswordDialog();
        }else{
            enableLockScreenCheckBox.setChecked(!enableLockScreenCheckBox.isChecked());
            ChangeCheckBoxValue(enableLockScreenCheckBox);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp is false while paused and set to true again in onResume.
        AdController.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdController.inApp=true;
        AppState.getInstance().SetVisible(true);

        // Both flags must be true. RESUME_FROM_SERVICE is cleared before checkForPass, so the box
        // flips once each time the flag is set.
        if(OverlayPermissionService.isPermissionEnabled) {
            if(RESUME_FROM_SERVICE){
                RESUME_FROM_SERVICE = false;
                checkForPass();
            }
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // A revoked permission only unchecks the box on screen; because onCheckedChanged is
            // empty, the stored values and the service stay as they were.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){
                enableLockScreenCheckBox.setChecked(false);
            }
        }
        /*restart the ad after resume*/
        if(AdController.getInstance()!= null )
            AdController.getInstance().setAdManagerListener(LockOptionActivity.this);
        // A fresh native ad is requested on each resume, except the first resume after a native
        // click, which only resets nativeClicked.
        if(AdController.getInstance()!= null && !nativeClicked){
            AdController.getInstance().getNativeAd();
        } else if(nativeClicked){
            nativeClicked=false;
        }
        // The holder is only looked up again and refilled when it is null; otherwise the existing
        // banner stays.
        if(BannerHolder==null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(LockOptionActivity.this));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first child is treated as the AdView added by initBannerAM or onBannerClicked and is
        // destroyed with the activity.
        if (BannerHolder != null&&BannerHolder.getChildCount()>0) {
            AdView mAdView  = (AdView) BannerHolder.getChildAt(0);
            mAdView.destroy();
        }
    }

    /**
     * On M and later without overlay permission, this opens the overlay settings and starts
     * OverlayPermissionService, and the flow resumes through the flags checked in onResume.
     * Otherwise it goes straight to checkForPass.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //If the draw over permission is not available open the settings screen to grant the permission.
            if(!Settings.canDrawOverlays(getApplicationContext())){
                startService(new Intent(this, OverlayPermissionService.class));
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }
            else
                checkForPass();
        } else {
            checkForPass();
        }
    }

    @Override
    public void onBackPressed() {

        if(AdController.getInstance()!= null ) {
            // When the ad is shown, the activity stays open until onInterstitialClose finishes it;
            // when it isn't shown, finish runs at once.
            if(! AdController.getInstance().showAd(getString(R.string.Back))){// if failed to show then exit the app
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }
    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onNativeClicked() {
        if(AdController.getInstance()!= null ) {
            AdController.getInstance().getNativeAd();
            nativeClicked = true;
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // A native ad takes the banner's place: the banner is hidden and nativeLoaded blocks it
        // from reappearing in onBannerLoaded.
        if(nativeAd != null){// native is the priority on the Banner now we load the native
            if(NativeHolder!=null){
                nativeLoaded = true;
                BannerHolder.setVisibility(View.GONE);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_small, null);

                // The views must be registered with the ad view before their texts are set and
                // setNativeAd is called.
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setMediaView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

                ((TextView)adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(),30));
                ((TextView)adView.getBodyView()).setText(reformatText(nativeAd.getBody(),90));
                ((TextView)adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(),15));

                adView.setNativeAd(nativeAd);

                // The previous native ad is removed so that the holder shows only one.
                NativeHolder.removeAllViews();

                NativeHolder.setVisibility(View.VISIBLE);
                NativeHolder.addView(adView);
            }

        }else {//if no native then make it gone
            if(NativeHolder!=null)
            NativeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Null becomes "". Text longer than maxLength is cut and gets "...", so 35 chars with maxLength
     * 30 become 30 chars plus "..." (33 in total). Text of exactly 30 chars is returned unchanged.
     */
    private CharSequence reformatText(CharSequence text,int maxLength){
        return text!=null?text.length()>maxLength?text.subSequence(0,maxLength)+"...":text:"";
    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one from AdController after destroying the old
        // one. Nothing happens when the holder is empty.
        if(BannerHolder.getChildCount()>0) {
            AdView mAdView = (AdView) BannerHolder.getChildAt(0);
            mAdView.destroy();
            BannerHolder.removeAllViews();
            if (AdController.getInstance() != null) {
                BannerHolder.addView(AdController.getInstance().getBanner(LockOptionActivity.this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // A banner that loads while a native ad is showing stays hidden.
        if(BannerHolder !=null&&!nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder !=null)
            BannerHolder.setVisibility(View.GONE);
    }
}
