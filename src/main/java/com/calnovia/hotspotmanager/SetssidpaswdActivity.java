/*
 * Collects a hotspot name, an optional WPA2 password and a data limit in megabytes, then tries to
 * start a Wi-Fi access point with them. A press on the OK button or the keyboard's Done action
 * goes through startAnim and, one second later, through checkvalidation. If mobile data is off,
 * the user is sent to the data usage settings first. starthotspot then saves the values in the
 * "datalimit" preferences, switches Wi-Fi off and calls the hidden access point methods of
 * WifiManager by reflection. On success it starts Dataservice and ProgressActivity; on a
 * reflection failure it offers the system settings instead. isclick and the progress overlay are
 * set by startAnim and cleared by stopAnim.
 */
package com.calnovia.hotspotmanager;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calnovia.hotspotmanager.errorlog.CustomExceptionHandler;
import com.calnovia.hotspotmanager.screen_details.OnRevealAnimationListener;
import com.calnovia.hotspotmanager.utils.GUIUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The activity registers itself as a global layout listener type, but the callback below has an
 * empty body.
 */
public class SetssidpaswdActivity extends ActionBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Besides the spinner, these three fields hold the only user input; starthotspot and
     * onActivityResult read them again when they save and apply the settings.
     */
    EditText edit_id, edit_paswd, edite_limite;
    ImageView img_share, img_close;
    LinearLayout mLlContainer;
    RelativeLayout mRlContainer, lyout_progress;
    FloatingActionButton mFab;
    FloatingActionButton mFabOk;
    CheckBox chk_show;
    View rootLayout;
    Spinner spin_security;
    /**
     * Data limit in bytes, set from the megabyte field as megabytes × 1024 × 1024 before it is
     * written to preferences as a string.
     */
    long data;

    /**
     * isshow starts true and is flipped on each checkbox change, so it follows the number of
     * toggles rather than the box's checked state. isclick is true from startAnim until stopAnim,
     * and it blocks a second start while one is pending.
     */
    Boolean isshow = true,isclick=false;
    @Override
    public void onGlobalLayout() {
    }

    private void main() {

        // The order of this list sets the spinner positions: 0 is "None" and 1 is "WPA2_PSK". The
        // selection listener and the posted setSelection(1) below depend on that order.
        ArrayList<String> list = new ArrayList<String>();
        list.add("None");
        list.add("WPA2_PSK");
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, R.layout.custom_spinner, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_security.setAdapter(dataAdapter);

        // The same preferences file is written by starthotspot and onActivityResult, so a saved
        // configuration is shown again here on the next visit.
        SharedPreferences preferences = getSharedPreferences("datalimit", MODE_PRIVATE);

        // The literal "null" is the default that marks no saved Id. Without a saved Id, the device
        // model is proposed as the SSID.
        if (!preferences.getString("Id", "null").equalsIgnoreCase("null")) {
            edit_id.setText(preferences.getString("Id", ""));
            // Data is stored in bytes, so it is divided twice by 1024 to show megabytes. For
            // example, "104857600" becomes 100.
            long limit = (Long.parseLong(preferences.getString("Data", "0")) / 1024) / 1024;
            edite_limite.setText("" + limit);
            if (preferences.getString("security", "none").equalsIgnoreCase("WPA2_PSK")) {
                edit_paswd.setText(preferences.getString("passwd", ""));
                // The selection is posted to the spinner's queue, so it runs after the current
                // call chain in onCreate returns. It then triggers the listener below, which shows
                // the password field.
                spin_security.post(new Runnable() {
                    public void run() {
                        spin_security.setSelection(1);
                    }
                });

            }
        } else {
            edit_id.setText("" + getDeviceName());
        }
        mFabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("clclclclclclclclc", "" + isclick);
                // Ignores taps while a start is already in progress. The same guard is used by the
                // Done action of the limit field.
                if (isclick == false) {
                    startAnim();
                }
            }
        });
        spin_security.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                // Position 0 ("None") hides the password field and its show checkbox and moves
                // focus to the limit field. Any other position shows them and focuses the
                // password.
                if (position == 0) {
                    edit_paswd.setVisibility(View.GONE);
                    edite_limite.requestFocus();
                    chk_show.setVisibility(View.GONE);

                } else {

                    edit_paswd.setVisibility(View.VISIBLE);
                    edit_paswd.requestFocus();
                    chk_show.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Builds a plain-text share message from the app name and this package's store link and
        // hands it to any app that accepts ACTION_SEND.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getApplicationContext().getPackageName();
                String app = getResources().getString(R.string.app_name);
                String share_mes = "New Free " + app + " on GOOGLE PLAY Download Now \n "
                        + app + " \n https://play.google.com/store/apps/details?id="
                        + packageName;
                Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        app);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        share_mes);
                startActivity(sharingIntent);
            }
        });

        chk_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The branch depends on isshow, not on isChecked. The first change makes the
                // password readable and sets isshow to false, and the next change masks it again.
                if (!isshow) {
                    edit_paswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isshow = true;
                } else {
                    edit_paswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isshow = false;
                }
            }
        });

        edite_limite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts the hotspot flow and is reported as handled; other
                // actions return false so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isclick==false) {
                        startAnim();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterAnimation() {

        // The shared element enter transition is inflated from a resource. When it ends, its
        // listener removes itself and starts the circular reveal of the container, so the reveal
        // runs only after the shared element has landed.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                SetssidpaswdActivity.this.animateRevealShow(SetssidpaswdActivity.this.mRlContainer);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * The reveal is centred on the view's midpoint in its parent's coordinates. For example, left
     * 0 and right 1080 give cx 540. Half the FAB width is passed as well, and initViews runs once
     * GUIUtils reports that the reveal is shown.
     */
    private void animateRevealShow(View view) {
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = (view.getTop() + view.getBottom()) / 2;
        GUIUtils.animateRevealShow(this, mRlContainer, mFab.getWidth() / 2, R.color.colorAccent, cx, cy, new OnRevealAnimationListener() {
            @Override
            public void onRevealHide() {
            }

            @Override
            public void onRevealShow() {
                initViews();
            }
        });
    }

    private void initViews() {
        // Posted on the main looper so the view changes run on the UI thread whichever callback
        // calls this. One 300 ms fade-in animation object is started on all four views, which are
        // then made visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation mLoadAnimation;
                mLoadAnimation = AnimationUtils.loadAnimation(SetssidpaswdActivity.this, android.R.anim.fade_in);
                mLoadAnimation.setDuration(300);
                mLlContainer.startAnimation(mLoadAnimation);
                img_close.startAnimation(mLoadAnimation);
                img_share.startAnimation(mLoadAnimation);
                mLlContainer.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.VISIBLE);
                img_share.setVisibility(View.VISIBLE);

                mFabOk.startAnimation(mLoadAnimation);
                mFabOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // stopAnim runs first and sets the progress overlay to GONE, so the check below passes and
        // the close animation or finish follows.
        stopAnim();
        if (lyout_progress.getVisibility() == View.GONE) {
            // On Lollipop and later, the container is hidden with the reverse reveal and the
            // activity finishes only when GUIUtils reports the hide as done. Earlier versions
            // finish at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GUIUtils.animateRevealHide(
                        this,
                        mRlContainer,
                        R.color.colorAccent,
                        mFab.getWidth() / 2,
                        new OnRevealAnimationListener() {
                            @Override
                            public void onRevealHide() {
                                finish();
                            }

                            @Override
                            public void onRevealShow() {

                            }
                        });
            } else {
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupExitAnimation() {
        // A fade return transition is used, with its length read from the animation_duration
        // integer resource.
        Fade fade = new Fade();
        getWindow().setReturnTransition(fade);
        fade.setDuration(getResources().getInteger(
                R.integer.animation_duration));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught exception handler for the whole process, not only this
        // activity, with a CustomExceptionHandler tagged with this activity's name.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, "SetssidpaswdActivity"));
        setContentView(R.layout.activity_setssidpaswd);


        // Loads a banner ad into the adView of the layout with a default request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            //Set the title for the toolbar
            toolbar.setTitle("Hotspot Manager");
            //we use this toolbar for our Activity - supportActionBar()returns the
            // Activity’s ActionBar
            setSupportActionBar(toolbar);
        }
        // Every view field is looked up before main runs, because main attaches adapters and
        // listeners to them and reads the saved preferences into them.
        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_paswd = (EditText) findViewById(R.id.edit_paswd);
        edite_limite = (EditText) findViewById(R.id.edit_limite);
        spin_security = (Spinner) findViewById(R.id.spnr_mode);
        img_close = (ImageView) findViewById(R.id.activity_contact_iv_close);
        chk_show = (CheckBox) findViewById(R.id.chk_show);
        img_share = (ImageView) findViewById(R.id.activity_contact_iv_share);
        mFab = (FloatingActionButton) findViewById(R.id.activity_contact_fab);
        mFabOk = (FloatingActionButton) findViewById(R.id.fab_ok);
        mRlContainer = (RelativeLayout) findViewById(R.id.activity_rl_container);
        lyout_progress = (RelativeLayout) findViewById(R.id.lyout_progress);
        mLlContainer = (LinearLayout) findViewById(R.id.activity_contact_ll_container);
        // Lollipop and later show the FAB and wait for the enter transition and reveal before
        // initViews runs. Earlier versions call initViews at once, because they have no
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFab.setVisibility(View.VISIBLE);
            setupEnterAnimation();
            setupExitAnimation();
        } else {
            initViews();
        }
        main();
    }


    /**
     * Only Build.MODEL is used, capitalized, as the default network name.
     */
    public String getDeviceName() {
        String model = Build.MODEL;
        // Only the model is used for the default SSID.
        return capitalize(model);
    }


    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased, so "pixel"
     * becomes "Pixel" and "Nexus" comes back unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * When mobile data is off, the user is asked to enable it, and the start goes on in
     * onActivityResult with request 83. When it is on, the hotspot starts at once.
     */
    void startWithMobileData() {
        Boolean mobileDataEnabled = checkmobiledata();
        Log.i("mobileDataEnabled", "" + mobileDataEnabled);
        if (!mobileDataEnabled) {
            enabledata();
        } else {

            starthotspot();
        }

    }

    /**
     * Reads mobile data state through the connectivity manager's hidden getMobileDataEnabled
     * method, found by reflection. Any exception leaves the result false, which sends the caller
     * to the enable-data dialog.
     */
    private Boolean checkmobiledata() {
        ConnectivityManager dataManager;
        Boolean mobileDataEnabled = false; // Assume disabled
        dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method dataMtd = Class.forName(dataManager.getClass().getName())
                    .getDeclaredMethod("getMobileDataEnabled");
            dataMtd.setAccessible(true);
            mobileDataEnabled = (Boolean) dataMtd.invoke(dataManager);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    private void enabledata() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Enable your mobile data")
                .setContentText("You need to enable your cellular or mobile data?")
                .setCancelText("Cancel")
                .setConfirmText("Yes")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancelling the dialog ends the pending start, so OK can be pressed
                        // again.
                        sDialog.cancel();
                        stopAnim();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        SharedPreferences datalimit = getSharedPreferences("datalimit", MODE_PRIVATE);
                        SharedPreferences.Editor editor = datalimit.edit();
                        // Stores the typed megabytes as bytes before leaving for settings, without
                        // the 5120 MB cap that starthotspot applies. For example, 100 becomes
                        // 104857600. starthotspot later writes Data again if the hotspot start
                        // goes on.
                        data = Integer.parseInt(edite_limite.getText().toString()) * 1024L;
                        data = data * 1024L;
                        editor.putString("Data", data + "");
                        editor.commit();
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        // Opens the system data usage screen by its explicit class name. Request
                        // code 83 is the one that onActivityResult checks to go on with the start.
                        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                        startActivityForResult(intent, 83);
                    }
                })
                .show();
    }

    /**
     * The checks run in order and stop at the first failure. Each failure sets an error with the
     * icon on that field, focuses it and calls stopAnim. If the SSID is empty, the limit is empty
     * or not above zero, or WPA2 is chosen with a password under 8 characters, the hotspot does
     * not start.
     */
    private void checkvalidation() {
        int errorIcon = R.drawable.ic_error;
        Drawable errorDrawable = getResources().getDrawable(errorIcon);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        if (edit_id.getText().toString().isEmpty()) {
            edit_id.setError("Enter valid Network SSID Name", errorDrawable);
            edit_id.requestFocus();
            stopAnim();
        } else if (edite_limite.getText().toString().isEmpty()) {

            edite_limite.setError("Enter valid data limit", errorDrawable);
            edite_limite.requestFocus();
            stopAnim();
        } else if (Integer.parseInt(edite_limite.getText().toString()) <= 0) {
            edite_limite.setError("Enter valid data limit", errorDrawable);
            edite_limite.requestFocus();
            stopAnim();
        } else if (spin_security.getSelectedItem().toString().equalsIgnoreCase("WPA2_PSK")) {
            // The 8-character minimum applies only when WPA2_PSK is selected; with "None" the
            // password is not checked.
            if (edit_paswd.getText().toString().length() < 8) {
                edit_paswd.setError("Password must be atleast 8 character", errorDrawable);
                edit_paswd.requestFocus();
                stopAnim();
            } else {
                startWithMobileData();
            }
        } else {
            startWithMobileData();
        }
    }

    /**
     * Sets isclick and shows the progress overlay, then validates after a one-second delay on this
     * thread's handler. Every outcome of checkvalidation either calls stopAnim or goes on toward
     * starthotspot.
     */
    void startAnim() {
        isclick = true;
        lyout_progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkvalidation();
            }
        }, 1000);
    }

    /**
     * Resets the guard used by the OK button and the Done action and hides the overlay.
     * onBackPressed also relies on the overlay being GONE.
     */
    void stopAnim() {
        isclick = false;
        lyout_progress.setVisibility(View.GONE);
    }

    private void starthotspot() {


        // The limit is capped at 5120 MB, then converted to bytes. For example, 100 becomes 100 ×
        // 1024 × 1024 = 104857600, and 8000 is stored as 5120 × 1024 × 1024 = 5368709120. The last
        // multiply uses the long field, so values above the int range are kept.
        if (Integer.parseInt(edite_limite.getText().toString()) <= 5120)
            data = Integer.parseInt(edite_limite.getText().toString()) * 1024;
        else
            data = 5120 * 1024;
        data = data * 1024;

        Log.i("datagggg", "" + data);
        // Saves the configuration and sets isstart to 1, and "a" and "dcount" to 0, before the
        // access point is attempted. The Data, Id, passwd and security keys are the same ones main
        // reads back.
        SharedPreferences datalimit = getSharedPreferences("datalimit", MODE_PRIVATE);
        SharedPreferences.Editor editor = datalimit.edit();
        editor.putString("Data", data + "");
        editor.putString("Id", edit_id.getText().toString());
        editor.putString("passwd", edit_paswd.getText().toString());
        editor.putString("security", spin_security.getSelectedItem().toString());
        editor.putInt("isstart", 1);
        editor.putLong("a", 0);
        editor.putLong("dcount", 0);
        editor.commit();

        WifiManager wifimg = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the access point is enabled.
        if (wifimg.isWifiEnabled()) {
            wifimg.setWifiEnabled(false);
        }

        // Scans WifiManager's declared methods by name, because setWifiApEnabled, isWifiApEnabled
        // and getWifiApState are called only by reflection. methodFound records whether
        // setWifiApEnabled is present at all.
        Method[] methods = wifimg.getClass().getDeclaredMethods();
        boolean methodFound = false;
        for (Method method : methods) {
            if (method.getName().equals("setWifiApEnabled")) {
                methodFound = true;
                WifiConfiguration wifiConfig = new WifiConfiguration();

                wifiConfig.SSID = edit_id.getText().toString();
                wifiConfig.preSharedKey = edit_paswd.getText().toString();
                // The shared key is set from the password field even when security is "None"; the
                // key management bit chosen below decides WPA_PSK or NONE from the spinner text.
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                if (spin_security.getSelectedItem().toString().equalsIgnoreCase("WPA2_PSK")) {
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                } else {
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }
                try {
                    // The boolean returned by setWifiApEnabled decides success. The loop below
                    // blocks this thread until isWifiApEnabled reports true, but only when that
                    // call returned true.
                    boolean apstatus = (Boolean) method.invoke(wifimg, wifiConfig, true);
                    for (Method isWifiApEnabledmethod : methods) {
                        if (isWifiApEnabledmethod.getName().equals("isWifiApEnabled")) {
                            // Wait until the access point reports as enabled, unless the call failed
                            while (apstatus && !(Boolean) isWifiApEnabledmethod.invoke(wifimg))
                                ;
                            for (Method apStateMethod : methods) {
                                if (apStateMethod.getName().equals("getWifiApState")) {

                                    int apstate;
                                    // The access point state is read and logged only.
                                    apstate = (Integer) apStateMethod.invoke(wifimg);
                                    Log.i(this.getClass().toString(), "Apstate ::: " + apstate);


                                }
                            }
                        }
                    }
                    // On success, the progress overlay is cleared and Dataservice is started.
                    // ProgressActivity then opens, with a shared element transition from the OK
                    // button and flag 1 on Lollipop and later.
                    if (apstatus) {
                        Log.d("Splash Activity", "Access Point created");
                        stopAnim();
                        Intent i1 = new Intent(this, Dataservice.class);
                        startService(i1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            ActivityOptions options = ActivityOptions
                                    .makeSceneTransitionAnimation(
                                            this,
                                            mFabOk,
                                            mFabOk.getTransitionName());
                            startActivity(new Intent(this, ProgressActivity.class).putExtra("flag", 1), options.toBundle());
                        } else {
                            startActivity(new Intent(this, ProgressActivity.class));
                        }
                    } else {
                        Log.d("Splash Activity", "Access Point creation failed");
                        stopAnim();
                    }
                } catch (IllegalArgumentException e) {
                    // Each reflection failure shows the manual setup dialog after two seconds
                    // instead of failing silently. The three catch blocks do the same thing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showalert();
                        }
                    }, 2000);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showalert();
                        }
                    }, 2000);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showalert();
                        }
                    }, 2000);
                    e.printStackTrace();
                }
            } else {
                stopAnim();
            }
        }
        if (!methodFound)
            Log.d("Splash Activity", "cannot configure an access point");
    }


    /**
     * Ends the pending start and builds a dialog with a custom centred title and an HTML message
     * that names the system tethering path.
     */
    private void showalert() {
        stopAnim();
        TextView title = new TextView(this);
        title.setText("Can't create hotspot");
        title.setPadding(10, 25, 10, 0);
        title.setTextColor(Color.parseColor("#000000"));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setCustomTitle(title);
        myAlertDialog
                .setMessage(Html
                        .fromHtml("<font color='#000000'>Your device does not give any permission to create hotspot you have to manually create hotspot goto your </font> <font color='#FF0000'><b>\"Settings>More>Tethering & Portable hotspot>Portable Wi-Fi hotspot\" </b></font>"));
        myAlertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Opens the general settings screen with request code 2858.
                        // onActivityResult then checks whether the user turned the hotspot on by
                        // hand.
                        startActivityForResult(new Intent(
                                        "android.settings.SETTINGS"),
                                2858);

                        arg0.dismiss();
                    }
                });
        myAlertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        arg0.dismiss();
                    }
                });

        myAlertDialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        Log.i("onActivityResult", requestCode + "");

        // The result code is ignored for both requests; the current system state is checked again
        // instead. For 83, the hotspot starts two seconds later if mobile data is now on, and
        // otherwise the pending start ends.
        if (requestCode == 83) {
            Boolean mobileDataEnabled = checkmobiledata();
            if (mobileDataEnabled) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        starthotspot();
                    }
                }, 2000);
            } else {

                stopAnim();
            }


        } else if (requestCode == 2858) {

            // For 2858, WifiApManager decides whether the user enabled the hotspot by hand. If so,
            // the same capped byte conversion and preference writes as starthotspot are made,
            // Dataservice is started and ProgressActivity opens. This activity then finishes,
            // unlike on the starthotspot path. If the hotspot is off, nothing happens here.
            WifiApManager wmanager = new WifiApManager(this);

            Log.i("onActivityResult", wmanager.isWifiApEnabled() + "");

            if (wmanager.isWifiApEnabled()) {
                if (Integer.parseInt(edite_limite.getText().toString()) <= 5120)
                    data = Integer.parseInt(edite_limite.getText().toString()) * 1024;
                else
                    data = 5120 * 1024;

                data = data * 1024;

                Log.i("datagggg", "" + this.data);
                SharedPreferences datalimit = getSharedPreferences("datalimit", MODE_PRIVATE);
                SharedPreferences.Editor editor = datalimit.edit();
                editor.putString("Data", this.data + "");
                editor.putString("Id", edit_id.getText().toString());
                editor.putString("passwd", edit_paswd.getText().toString());
                editor.putString("security", spin_security.getSelectedItem().toString());
                editor.putInt("isstart", 1);
                editor.putLong("a", 0);
                editor.putLong("dcount", 0);
                editor.commit();


                Intent i1 = new Intent(this, Dataservice.class);
                startService(i1);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(
                                    this,
                                    mFabOk,
                                    mFabOk.getTransitionName());
                    startActivity(new Intent(this, ProgressActivity.class).putExtra("flag", 1), options.toBundle());
                    finish();
                } else {
                    startActivity(new Intent(this, ProgressActivity.class));
                    finish();
                }
            }

        }


        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }
}
