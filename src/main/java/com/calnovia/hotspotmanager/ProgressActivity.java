/*
 * Runs the live screen for a running hotspot: it shows data used against the saved limit, draws
 * one animated icon for each connected client, and lets the user raise the limit or stop the
 * hotspot. Usage arrives through a "datacount" broadcast whose receiver reads the byte counter
 * from the "datalimit" preferences. When the counter reaches the limit, the receiver turns the
 * access point off and closes the screen. A Timer rescans the client list every four seconds,
 * rebuilds the parallel ip/name/mac/reach lists and adds or removes icons until their number
 * matches the client count. Stop, back-confirm and the "close" broadcast all end in finish(), and
 * onDestroy unregisters the receivers and cancels the timer.
 */
package com.calnovia.hotspotmanager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calnovia.hotspotmanager.database.DataBase;
import com.calnovia.hotspotmanager.database.DataBaseField;
import com.calnovia.hotspotmanager.errorlog.CustomExceptionHandler;
import com.calnovia.hotspotmanager.listener.ContinuousLongClickListener;
import com.calnovia.hotspotmanager.screen_details.OnRevealAnimationListener;
import com.calnovia.hotspotmanager.utils.GUIUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressActivity extends AppCompatActivity {
    /**
     * Number of clients whose station field is "0x2" in the latest scan; reset to 0 at the start
     * of each scan result.
     */
    int count;
    FrameLayout layout;
    RippleBackground rippleBackground;
    /**
     * Whole megabytes used, truncated, from the last datacount update; the limit dialog will not
     * accept a value below current_mb + 1.
     */
    int current_mb;
    TextView txt_count, txt_mbcount;
    RelativeLayout lyout_user, lyout_usrcnt;
    /**
     * Data limit in bytes, stored in preferences as a decimal string under "Data"; 0 when nothing
     * has been saved.
     */
    long data;
    /**
     * Number of device icons in the layout right now; each scan compares it with count to decide
     * how many icons to add or remove.
     */
    int image_count = 0;
    WifiApManager wifiApManager;
    FloatingActionButton mFabStop;
    FloatingActionButton mFab;
    ImageView img_add;
    RelativeLayout mRlContainer;
    /**
     * Parallel lists from the latest scan: entry i of ip, name, mac and reach all describe the
     * same client, and they are handed as a set to DeviceListActivity.
     */
    ArrayList<String> ip, name, mac, reach;
    RelativeLayout mLlContainer;
    CardView activity_details_cv_layout;
    private List peers = new ArrayList();
    /**
     * tick grows by 4 after every scan result and only labels log lines.
     */
    int disconnected = 0, tick = 4;
    /**
     * Bytes used so far, read from the "dcount" preference on every datacount broadcast.
     */
    long dcount;
    /**
     * Saved names from the database: dpname.get(i) is the name for dpip.get(i).
     */
    ArrayList<String> dpip = new ArrayList<>();
    ArrayList<String> dpname = new ArrayList<>();
    /**
     * Scan timer; set to null after a back-confirmed stop, which lets onPostResume and onDestroy
     * tell whether a timer is live.
     */
    Timer TM;
    /**
     * Icon positions in dp, one for each device slot; slot i is used by the (i+1)th icon.
     */
    final ArrayList<Margins> co_ord = new ArrayList<>();
    Handler handler;
    Runnable runnable;

    /**
     * Runs on each "datacount" broadcast: either stops everything once usage reaches the limit, or
     * updates the usage text. With a saved limit of 0, any count meets the check below.
     */
    private final BroadcastReceiver datacount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = getSharedPreferences("datalimit", Context.MODE_PRIVATE);
            dcount = preferences.getLong("dcount", 0);
            // Both branches do the same work: turn the access point off, write isstart = 0, then
            // finish. On Lollipop and later this happens only once the reveal-hide animation has
            // ended.
            if (dcount >= data) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mRlContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            GUIUtils.animateRevealHide(
                                    ProgressActivity.this,
                                    mRlContainer,
                                    R.color.colorAccent,
                                    mFab.getWidth() / 2, new OnRevealAnimationListener() {
                                        @Override
                                        public void onRevealHide() {
                                            wifiApManager.setWifiApEnabled(null, false);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putInt("isstart", 0);
                                            editor.commit();
                                            finish();
                                        }

                                        @Override
                                        public void onRevealShow() {

                                        }
                                    });
                        }
                    });
                } else {
                    wifiApManager.setWifiApEnabled(null, false);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("isstart", 0);
                    editor.commit();
                    finish();
                }
            } else {
                Log.i("dcount_pro", dcount + "");
                // dcount / 1024 is long division done before the float conversion, so the kilobyte
                // value is whole; for example, 1536000 bytes gives 1500 KB and 1.46 MB.
                float val = dcount / 1024;
                Log.i("kb_pro", val + "");
                float mb = val / 1024F;
                Log.i("mb_pro", mb + "");
                // Truncated, so 300.9 MB stores 300; the limit dialog relies on this value.
                current_mb = (int) (val / 1024F);
                final String mb_s = String.format("%.2f", mb);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Limits of at least 1024 MB are shown in GB. For a limit of 2147483648
                        // bytes (2048 MB) and 524288000 bytes used, the text reads "500.00 MB/2.00
                        // GB"; once usage reaches 1024 MB, the used part also switches to GB.
                        if ((data / 1024) / 1024 >= 1024) {
                            String new_limit = String.format("%.2f", ((float) (data / 1024) / 1024) / 1024);
                            if (mb >= 1024) {
                                String total = String.format("%.2f", mb / 1024);
                                txt_mbcount.setText(total + " GB" + "/" + new_limit + " GB");
                            } else {
                                txt_mbcount.setText(mb_s + " MB" + "/" + new_limit + " GB");
                            }
                        } else {
                            txt_mbcount.setText(mb_s + " MB" + "/" + ((data / 1024) / 1024) + " MB");
                        }
                    }
                });
            }
            // Runs on both paths, so isstart is written as 0 whenever the access point is found
            // off, even if the limit was not reached.
            if (!wifiApManager.isWifiApEnabled()) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("isstart", 0);
                editor.commit();
            }
        }
    };

    /**
     * Handles the "close" broadcast by hiding the screen and turning the access point off. Any
     * exception from the WifiApManager call is logged and swallowed, so finish() still runs.
     */
    private final BroadcastReceiver close = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mRlContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        GUIUtils.animateRevealHide(
                                ProgressActivity.this,
                                mRlContainer,
                                R.color.colorAccent,
                                mFab.getWidth() / 2, new OnRevealAnimationListener() {
                                    @Override
                                    public void onRevealHide() {
                                        try {
                                            wifiApManager.setWifiApEnabled(null, false);
                                        } catch (Exception e) {
                                            Log.i("stop", "" + e);
                                        }

                                        finish();
                                    }

                                    @Override
                                    public void onRevealShow() {

                                    }
                                });
                    }
                });
            } else {
                try {
                    wifiApManager.setWifiApEnabled(null, false);
                } catch (Exception e) {
                    Log.i("stop", "" + e);
                }
                finish();
            }
        }
    };

    /**
     * Plays the circular reveal over mRlContainer. It waits for the view to be laid out, and when
     * the reveal ends it fades the content in through initViews.
     */
    private void animateRevealShow(final View viewRoot) {
        viewRoot.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the view guarantees getLeft/getRight/getTop/getBottom hold laid-out
                // values; before layout they would all be 0 and the reveal would start at the
                // corner.
                int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
                int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;
                GUIUtils.animateRevealShow(
                        ProgressActivity.this,
                        mRlContainer,
                        mFab.getWidth() / 2,
                        R.color.colorAccent,
                        cx,
                        cy, new OnRevealAnimationListener() {
                            @Override
                            public void onRevealHide() {
                            }

                            @Override
                            public void onRevealShow() {
                                // On the flag == 1 path, this is the only place where the content
                                // becomes visible.
                                initViews();
                            }
                        });
            }
        });
    }

    /**
     * Calls the base back handling directly, without the confirmation dialog that onBackPressed
     * shows.
     */
    private void backPressed() {
        super.onBackPressed();
    }

    /**
     * Adds one device icon at the given margin slot and pops it in with a 600 ms scale animation.
     */
    private void foundDevice(Margins co_ord, int position) {
        final float scale = getResources().getDisplayMetrics().density;
        final ImageView iv_device = new ImageView(this);
        final TextView numb = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        Log.i("dddddddddddddddddddd", "l " + co_ord.getLeft() + "t " + co_ord.getTop_m() + "r " + co_ord.getRight() + "b " + co_ord.getBottom_m());
        // Margins are in dp and are turned into pixels by the display density; with density 2.0,
        // Margins(119, 110, 0, 0) becomes 238 px left and 220 px top.
        params.setMargins((int) (co_ord.getLeft() * scale), (int) (co_ord.getTop_m() * scale), (int) (co_ord.getRight() * scale), (int) (co_ord.getBottom_m() * scale));
        // Inserting at index 0 keeps the newest icon first, which is why scan removes icons with
        // removeViewAt(0), and it draws the icon beneath views added earlier.
        layout.addView(iv_device, 0, params);
        Bitmap origin = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_device)).getBitmap();
        // Scaled to 40 dp square, which is 80 by 80 px at density 2.0.
        Bitmap bitmapResize = Bitmap.createScaledBitmap(origin, (int) (40 * scale), (int) (40 * scale), true);
        iv_device.setImageBitmap(bitmapResize);
        numb.setText("" + (position + 1));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        List<Animator> animatorList = new ArrayList<>();
        // Overshoots to 1.2 and settles at 1, starting from 0 so the icon grows from nothing.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv_device, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv_device, "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleYAnimator);
        animatorSet.playTogether(animatorList);
        iv_device.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    /**
     * Appends every saved ip/name row to dpip and dpname, then closes the cursor and the database.
     * Because it appends, callers must clear both lists first or rows would repeat.
     */
    private ArrayList<String> getiplist() {
        DataBase database = new DataBase(getApplicationContext());
        database.open();
        Cursor cursor = database.fetchAll(DataBase.tbl_ipname);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            // Both lists grow together by one entry for each row, so their indexes stay matched.
            while (cursor.moveToNext()) {
                dpip.add(cursor.getString(cursor.getColumnIndex(DataBaseField.ip)));
                dpname.add(cursor.getString(cursor.getColumnIndex(DataBaseField.name)));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        // Returns the dpip field itself, so assigning the result back to dpip does not swap in a
        // new list.
        return dpip;
    }

    /**
     * Fades in the container, the add button and the user panel over 300 ms on the main thread,
     * then makes them visible.
     */
    private void initViews() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // One Animation instance is started on all three views, so they fade in together.
                Animation animation = AnimationUtils.loadAnimation(ProgressActivity.this, android.R.anim.fade_in);
                animation.setDuration(300);
                mLlContainer.startAnimation(animation);
                img_add.startAnimation(animation);
                lyout_user.startAnimation(animation);
                mLlContainer.setVisibility(View.VISIBLE);
                img_add.setVisibility(View.VISIBLE);
                lyout_user.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the limit dialog, the stop button and the user panel, then creates the WifiApManager
     * and the result lists and starts scanning. Everything after the listeners must come before
     * scan(), because the first timer tick runs immediately.
     */
    private void main() {
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ProgressActivity.this);
                dialog.setContentView(R.layout.dialog_custom_base);
                dialog.setTitle("Increase Data Limit");
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                TextView txt_exit = (TextView) dialog.findViewById(R.id.tv_exit);
                final EditText edit_data = (EditText) dialog.findViewById(R.id.edit_limite);
                ImageView img_inc = (ImageView) dialog.findViewById(R.id.img_plus);
                ImageView img_dec = (ImageView) dialog.findViewById(R.id.img_min);
                dialog.show();
                // The field shows the current limit in whole MB; a limit of 2147483648 bytes shows
                // 2048.
                edit_data.setText(((data / 1024) / 1024) + "");
                img_inc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The plus button only steps the value while it is at most 5120 MB, so it
                        // can reach 5121 at most; anything above 5120 is clamped when saved. Like
                        // minus, it leaves an empty field alone, as parsing empty text would throw.
                        if (!edit_data.getText().toString().isEmpty() && Integer.parseInt(edit_data.getText().toString()) <= 5120) {
                            int limit = Integer.parseInt(edit_data.getText().toString()) + 1;
                            edit_data.setText(limit + "");
                        }
                    }
                });

                // A long press on plus uses the same rule as a single tap.
                new ContinuousLongClickListener(img_inc, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!edit_data.getText().toString().isEmpty() && Integer.parseInt(edit_data.getText().toString()) <= 5120) {
                            int limit = Integer.parseInt(edit_data.getText().toString()) + 1;
                            edit_data.setText(limit + "");
                        }
                        return false;
                    }
                });

                img_dec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus stops at 0 and also stops when the value equals current_mb + 1;
                        // for example, with 300.4 MB used it cannot step below 301. A value typed
                        // below that can still be stepped down.
                        if (!edit_data.getText().toString().isEmpty() && (Integer.parseInt(edit_data.getText().toString()) > 0) && ((current_mb + 1) != Integer.parseInt(edit_data.getText().toString()))) {
                            int limit = Integer.parseInt(edit_data.getText().toString()) - 1;
                            edit_data.setText(limit + "");
                        }
                    }
                });

                new ContinuousLongClickListener(img_dec, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!edit_data.getText().toString().isEmpty() && (Integer.parseInt(edit_data.getText().toString()) > 0) && ((current_mb + 1) != Integer.parseInt(edit_data.getText().toString()))) {
                            int limit = Integer.parseInt(edit_data.getText().toString()) - 1;
                            edit_data.setText(limit + "");
                        }
                        return false;
                    }
                });


                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                txt_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text and 0 are both rejected before any parse can fail on empty
                        // input.
                        if (edit_data.getText().toString().isEmpty()) {
                            edit_data.setError("Enter valid data limit");
                        } else if (Integer.parseInt(edit_data.getText().toString()) == 0) {
                            edit_data.setError("Enter valid data limit");
                        } else {
                            // The new limit must be at least current_mb + 1; with 300 whole MB
                            // used, 300 is refused and 301 is accepted.
                            if (!((current_mb + 1) > Integer.parseInt(edit_data.getText().toString()))) {
                                if (Integer.parseInt(edit_data.getText().toString()) <= 5120) {
                                    // Converted in two steps, MB to KB here and KB to bytes below:
                                    // 2048 MB becomes 2097152 KB and then 2147483648 bytes. The
                                    // 1024L keeps the math in long.
                                    data = Integer.parseInt(edit_data.getText().toString()) * 1024L;
                                } else {
                                    // 5242880 KB is 5120 MB, so any entry above 5120 is saved as
                                    // the 5120 MB cap.
                                    data = 5242880;
                                }
                                data = data * 1024;
                                Log.i("ffffffffffffff", data + "");
                                SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                                editor.putString("Data", data + "");
                                editor.commit();
                                // Only the field and preferences change here; the usage text shows
                                // the new limit on the next datacount broadcast, which uses the
                                // updated data field.
                                sendBroadcast(new Intent("update_data"));
                                dialog.dismiss();
                            } else {
                                edit_data.setError("Data limit is not less than or equal current usage");
                            }
                        }
                    }
                });
            }
        });
        // Asks for the hotspot to stop, clears the saved counters and closes the screen, with a
        // reveal-hide on Lollipop and later.
        mFabStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("stophotspot"));
                SharedPreferences.Editor editor = getSharedPreferences("datalimit", MODE_PRIVATE).edit();
                // Both "a" and "dcount" are set to 0, so the next session's usage starts from
                // zero.
                editor.putLong("a", 0);
                editor.putLong("dcount", 0);
                editor.commit();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    GUIUtils.animateRevealHide(
                            ProgressActivity.this,
                            mRlContainer,
                            R.color.colorAccent,
                            mFab.getWidth() / 2, new OnRevealAnimationListener() {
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
        });
        // Opens the device list with the four parallel lists as they stand after the latest scan.
        lyout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent device = new Intent(ProgressActivity.this, DeviceListActivity.class);
                device.putStringArrayListExtra("ip", ip);
                device.putStringArrayListExtra("name", name);
                device.putStringArrayListExtra("mac", mac);
                device.putStringArrayListExtra("reach", reach);
                startActivity(device);
            }
        });

        // Created here, after onCreate has registered the datacount receiver. Broadcasts are
        // delivered to that receiver on the main thread only after onCreate returns, so its
        // wifiApManager calls find this object in place.
        wifiApManager = new WifiApManager(this);
        ip = new ArrayList<>();
        name = new ArrayList<>();
        mac = new ArrayList<>();
        reach = new ArrayList<>();
        scan();
    }


    /**
     * Starts a Timer that asks for the client list every 4000 ms, beginning at once. Each result
     * rebuilds the lists, updates the count badge and brings the number of icons into line with
     * the number of clients.
     */
    private void scan() {
        Log.i("scscscscscs", "scan start");
        TM = new Timer();
        TM.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                wifiApManager.getClientList(false, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                        Log.i("scscscscscs", "FinishScan");
                        // All result lists are emptied first, so each scan shows only what this
                        // result contains.
                        count = 0;
                        ip.clear();
                        name.clear();
                        mac.clear();
                        reach.clear();
                        dpip.clear();
                        dpname.clear();
                        // dpip and dpname are cleared just before getiplist appends the saved rows
                        // again; without that, they would grow on every tick.
                        dpip = getiplist();
                        for (ClientScanResult clientScanResult : clients) {
                            Log.i("isReach: " + tick, clientScanResult.isReachable() + "\n");
                            Log.i("isstation: " + tick, clientScanResult.getStation() + "\n");
                            // Only clients whose station field equals "0x2", ignoring case, are
                            // counted or listed; the others are left out completely.
                            if (clientScanResult.getStation().equalsIgnoreCase("0x2")) {
                                count = count + 1;
                                // The client's hardware address is looked up among the values of
                                // the ip column; the name at the same index is used, and "usr" is
                                // used when nothing matches.
                                if (dpip.contains(clientScanResult.getHWAddr())) {
                                    int index = dpip.indexOf(clientScanResult.getHWAddr());
                                    name.add(dpname.get(index));
                                } else {
                                    name.add("usr");
                                }
                                ip.add(clientScanResult.getIpAddr());
                                mac.add(clientScanResult.getHWAddr());
                                reach.add(clientScanResult.getStation());
                            }
                        }
                        txt_count.setText(count + "");
                        if (count > 0) {
                            lyout_usrcnt.setVisibility(View.VISIBLE);
                        } else {
                            lyout_usrcnt.setVisibility(View.GONE);
                        }
                        Log.i("icount", "" + image_count);
                        Log.i("count", "" + count);
                        // Applies to every scan result, whether or not clients were found.
                        tick = tick + 4;
                        if (count != 0) {
                            // Going from no icons to some adds only slot 0 on this tick and sends
                            // "resume_data". If three clients appear at once, one icon shows now
                            // and the next tick adds slots 1 and 2 through the branch below.
                            if (image_count == 0) {
                                image_count++;
                                Margins mg_new = co_ord.get(0);
                                foundDevice(mg_new, 0);
                                sendBroadcast(new Intent("resume_data"));
                            } else if (image_count < count) {
                                while (image_count < count) {
                                    Margins mg_new = co_ord.get(image_count);
                                    foundDevice(mg_new, image_count);
                                    image_count++;
                                }
                            } else if (image_count > count) {
                                // The newest icons sit at index 0 and hold the last co_ord slots.
                                while (image_count > count) {
                                    image_count--;
                                    layout.removeViewAt(0);
                                }
                            }
                        } else if (image_count != 0) {
                            while (image_count != 0) {
                                image_count--;
                                layout.removeViewAt(0);
                            }
                            sendBroadcast(new Intent("pause_data"));
                        }
                    }
                });
            }
        }, 0, 4000);
    }

    /**
     * Sets the shared-element enter transition. When it ends, the listener removes itself and
     * starts the reveal, so the reveal runs only once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterAnimation() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                animateRevealShow(mRlContainer);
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
     * Sets a fade as the window's return transition, using the animation_duration integer resource
     * as its length.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupExitAnimation() {
        Fade fade = new Fade();
        getWindow().setReturnTransition(fade);
        fade.setDuration(getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * Asks for confirmation before stopping. On confirm, it sends "stophotspot", cancels the scan
     * timer and finishes. Unlike the stop button, it leaves the saved usage counters as they are.
     */
    @Override
    public void onBackPressed() {
        new SweetAlertDialog(ProgressActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("You want to turn off hotspot?")
                .setCancelText("Cancel")
                .setConfirmText("Yes")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // If starting the reveal-hide throws, the catch below does the
                                // same stop steps at once, so the screen still closes.
                                GUIUtils.animateRevealHide(ProgressActivity.this, mRlContainer, R.color.colorAccent, mFab.getWidth() / 2, new OnRevealAnimationListener() {
                                    @Override
                                    public void onRevealHide() {
                                        sendBroadcast(new Intent("stophotspot"));
                                        // Setting TM to null lets onDestroy skip a second cancel;
                                        // the empty catch also covers a timer that is already
                                        // null.
                                        try {
                                            TM.cancel();
                                            TM = null;
                                        } catch (Exception e) {
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onRevealShow() {
                                    }
                                });
                            } catch (Exception e) {
                                sendBroadcast(new Intent("stophotspot"));
                                try {
                                    TM.cancel();
                                    TM = null;
                                } catch (Exception e1) {
                                }
                                finish();
                            }
                        } else {
                            sendBroadcast(new Intent("stophotspot"));
                            try {
                                TM.cancel();
                                TM = null;
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Builds the screen, loads the saved limit, registers both receivers, picks the enter path and
     * fills the icon slots. main() comes last so that the scan it starts finds co_ord filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, "ProgressActivity"));
        setContentView(R.layout.activity_progress);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Hotspot Manager");
            setSupportActionBar(toolbar);
        }
        // A flag of 1 selects the shared-element enter path on Lollipop and later; any other value
        // shows the content at once.
        int flag = getIntent().getIntExtra("flag", 0);
        mFab = (FloatingActionButton) findViewById(R.id.fab_pro);
        mFabStop = (FloatingActionButton) findViewById(R.id.fab_stop);
        img_add = (ImageView) findViewById(R.id.activity_contact_iv_inc);
        mRlContainer = (RelativeLayout) findViewById(R.id.activity_rl_container);
        mLlContainer = (RelativeLayout) findViewById(R.id.activity_contact_ll_container);
        lyout_user = (RelativeLayout) findViewById(R.id.lyout_user);
        lyout_usrcnt = (RelativeLayout) findViewById(R.id.lyout_usrcnt);
        txt_count = (TextView) findViewById(R.id.txt_connected);
        txt_mbcount = (TextView) findViewById(R.id.txt_mbcount);
        activity_details_cv_layout = (CardView) findViewById(R.id.activity_details_cv_layout);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        layout = (FrameLayout) findViewById(R.id.lyout_root);
        SharedPreferences preferences = getSharedPreferences("datalimit", MODE_PRIVATE);
        // The limit is stored as a string of bytes; the default "0" is used when no limit is
        // saved.
        data = Long.parseLong(preferences.getString("Data", "0"));
        Log.i("data", "" + (data / 1024) / 1024);
        // The receiver is registered before the "datacount" broadcast is sent, so it can receive
        // that broadcast and fill the usage text right away.
        registerReceiver(datacount, new IntentFilter("datacount"));
        sendBroadcast(new Intent("datacount"));
        registerReceiver(close, new IntentFilter("close"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("homehome...........", "" + getIntent().getIntExtra("home", 0));
            // On this path, the content stays hidden until the transition and then the reveal have
            // both finished.
            if (flag == 1) {
                mFab.setVisibility(View.VISIBLE);
                setupEnterAnimation();
                setupExitAnimation();
            } else {
                initViews();
            }
        } else {
            initViews();
        }

        // Icon positions (dp margins) for connected devices, in the order they appear
        co_ord.add(new Margins(119, 110, 0, 0));
        co_ord.add(new Margins(0, 0, 62, 130));
        co_ord.add(new Margins(0, 110, 100, 0));
        co_ord.add(new Margins(0, 0, 130, 53));
        co_ord.add(new Margins(110, 0, 0, 98));
        co_ord.add(new Margins(0, 0, 30, 66));
        co_ord.add(new Margins(25, 0, 0, 127));
        co_ord.add(new Margins(128, 0, 0, 15));
        co_ord.add(new Margins(82, 58, 0, 0));
        co_ord.add(new Margins(0, 15, 130, 0));
        co_ord.add(new Margins(0, 146, 30, 0));
        co_ord.add(new Margins(53, 145, 0, 0));
        co_ord.add(new Margins(0, 60, 35, 0));
        co_ord.add(new Margins(52, 0, 0, 66));

        // Must come after co_ord is filled; the first scan tick runs immediately and reads
        // co_ord.get(0) as soon as a client appears.
        main();

    }

    /**
     * Closes the screen if the access point is off. It starts a new scan only when TM is null, so
     * a running timer is not doubled.
     */
    @Override
    protected void onPostResume() {
        Log.i("resume", "resume");
        if (!wifiApManager.isWifiApEnabled()) {
            finish();
        }
        if (TM == null) {
            scan();
        }
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        Log.i("stop", "stop");
        super.onStop();
    }

    /**
     * Whichever path finished the screen, its receivers and scan timer go with it.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(datacount);
        unregisterReceiver(close);
        // TM can already be null here after a back-confirmed stop, hence the check.
        if (TM != null) {
            TM.cancel();
        }
        super.onDestroy();
    }
}
