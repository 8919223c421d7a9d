package com.calnovia.hotspotmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.HotspotRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Its shadow queues the services and activities the screen starts; getNextStartedService and
     * getNextStartedActivity remove the intent they return.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open, so it stays null in the test that skips open, which is why that test
     * cannot call assertNothingStarted.
     */
    private HotspotRadio radio;
    private SetssidpaswdActivity activity;

    @After
    public void tearDown() {
        // Clears any process-wide default handler set while a test ran, so it does not carry into
        // the next test in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void open() {
        radio = Harness.installRadio();
        // The radio must be installed before the activity is built, or the activity would get a
        // WifiManager that is not HotspotRadio.
        activity = Robolectric.buildActivity(SetssidpaswdActivity.class).setup().get();
        Harness.idle(0);
    }

    /** Fills the form and presses OK; the check runs after the one-second delay. */
    private void submit(String ssid, boolean wpa2, String password, String limit) {
        ((EditText) activity.findViewById(R.id.edit_id)).setText(ssid);
        ((Spinner) activity.findViewById(R.id.spnr_mode)).setSelection(wpa2 ? 1 : 0);
        // Lets the spinner's selection settle before typing, since choosing WPA2 is what shows the
        // password field and show box (see the invalid-form test).
        Harness.idle(0);
        ((EditText) activity.findViewById(R.id.edit_paswd)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_limite)).setText(limit);
        activity.findViewById(R.id.fab_ok).performClick();
        // Without advancing 1000 ms the delayed check would not have run when the caller asserts.
        Harness.idle(1000);
    }

    private void assertNothingStarted() {
        assertFalse(radio.enabled);
        // Null only means the queue is empty now; intents already taken by earlier assertions are
        // not seen here.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startsTheHotspotWithTheFormsSettings() {
        Harness.mobileDataOn();
        open();
        // wpa2 true selects spinner position 1, which the app stores as "WPA2_PSK" and maps to the
        // WPA_PSK key management bit.
        submit("Office", true, "secret123", "100");

        assertTrue(radio.enabled);
        assertEquals("Office", radio.config.SSID);
        assertEquals("secret123", radio.config.preSharedKey);
        assertTrue(radio.config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The limit is stored in bytes as a string: 100 MB × 1048576 = 104857600.
        assertEquals("104857600", Harness.prefs().getString("Data", null));
        assertEquals("Office", Harness.prefs().getString("Id", null));
        assertEquals("secret123", Harness.prefs().getString("passwd", null));
        assertEquals("WPA2_PSK", Harness.prefs().getString("security", null));
        assertEquals(1, Harness.prefs().getInt("isstart", 0));
        assertEquals(Dataservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ProgressActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.lyout_progress).getVisibility());
    }

    @Test
    public void savedSettingsPrefillTheFormAndShowBoxRevealsThePassword() {
        // Committed before open so the activity reads these values while it is created and
        // prefills the form.
        Harness.prefs().edit().putString("Id", "Office").putString("Data", "104857600")
                .putString("security", "WPA2_PSK").putString("passwd", "secret123").commit();
        open();

        assertEquals("Office", ((EditText) activity.findViewById(R.id.edit_id)).getText().toString());
        // The reverse of the stored form: 104857600 / 1048576 = 100 MB.
        assertEquals("100", ((EditText) activity.findViewById(R.id.edit_limite)).getText().toString());
        EditText password = activity.findViewById(R.id.edit_paswd);
        assertEquals("secret123", password.getText().toString());
        // "WPA2_PSK" maps back to position 1, the same index submit uses for wpa2.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spnr_mode)).getSelectedItemPosition());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.chk_show).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void sharesTheStoreLink() {
        open();
        activity.findViewById(R.id.activity_contact_iv_share).performClick();

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hotspot Manager", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.calnovia.hotspotmanager"));
    }

    @Test
    public void closeIconFinishesTheScreen() {
        open();
        activity.findViewById(R.id.activity_contact_iv_close).performClick();
        // The finish is checked only after idling 1000 ms, so a close posted with a delay of up to
        // a second still counts.
        Harness.idle(1000);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFormsPutAnErrorOnTheFieldAndStartNothing() {
        Harness.mobileDataOn();
        open();
        // "None" is the first choice: it needs no password, so the field and the show box hide.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_paswd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chk_show).getVisibility());

        submit("", false, "", "100");
        assertNotNull(((EditText) activity.findViewById(R.id.edit_id)).getError());
        submit("Office", false, "", "");
        assertNotNull(((EditText) activity.findViewById(R.id.edit_limite)).getError());
        ((EditText) activity.findViewById(R.id.edit_limite)).setError(null);
        submit("Office", false, "", "0");
        assertNotNull(((EditText) activity.findViewById(R.id.edit_limite)).getError());
        // "short" is rejected as a WPA2 password; picking WPA2 also makes the show box visible
        // again.
        submit("Office", true, "short", "100");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chk_show).getVisibility());
        assertNotNull(((EditText) activity.findViewById(R.id.edit_paswd)).getError());
        // Covers all four rejected submissions at once: none of them enabled the radio or started
        // anything.
        assertNothingStarted();
    }

    @Test
    public void limitOver5120MbIsStoredAs5120Mb() {
        Harness.mobileDataOn();
        open();
        submit("Office", false, "", "6000");

        // 6000 MB is above 5120, so 5120 × 1048576 = 5368709120 bytes is stored instead.
        assertEquals("5368709120", Harness.prefs().getString("Data", null));
    }

    @Test
    public void mobileDataOffAsksToEnableItThenStartsOnReturn() {
        // No mobileDataOn here, so the check takes the branch that asks the user to turn mobile
        // data on.
        open();
        submit("Office", false, "", "100");

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enable your mobile data", dialog.getTitleText());
        assertFalse(radio.enabled);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The limit is saved when the dialog is confirmed, before the data usage screen returns.
        assertEquals("104857600", Harness.prefs().getString("Data", null));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(83, settings.requestCode);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", settings.intent.getComponent().getClassName());

        Harness.mobileDataOn();
        // Replays the intent started for result, so the activity gets back request code 83 with
        // RESULT_OK.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The start after returning is delayed; 2000 ms of idling lets it run before the radio is
        // checked.
        Harness.idle(2000);
        assertTrue(radio.enabled);
        assertEquals(Dataservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deviceWithoutTheRadioMethodStartsNothing() {
        Harness.mobileDataOn();
        // Built without Harness.installRadio, so the WIFI_SERVICE is not HotspotRadio and radio
        // stays null; the checks below are written out instead of calling assertNothingStarted.
        activity = Robolectric.buildActivity(SetssidpaswdActivity.class).setup().get();
        submit("Office", false, "", "100");

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.lyout_progress).getVisibility());
    }

    @Test
    public void radioThatFailsToStartStartsNothing() {
        Harness.mobileDataOn();
        open();
        // Set after open but before submit, so setWifiApEnabled returns false when asked to
        // enable.
        radio.starts = false;
        submit("Office", false, "", "100");

        assertNothingStarted();
        assertEquals(View.GONE, activity.findViewById(R.id.lyout_progress).getVisibility());
    }

    @Test
    public void refusedRadioSendsTheUserToSettingsAndStartsOnReturn() {
        Harness.mobileDataOn();
        open();
        // With permitted false, setWifiApEnabled throws a SecurityException instead of returning.
        radio.permitted = false;
        submit("Office", false, "", "100");
        // Extra idling before the dialog is looked up, so a dialog posted after the delayed check
        // is already showing.
        Harness.idle(2000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2858, settings.requestCode);
        // The same settings launch also sits in the application's queue; taking it here empties
        // that queue, so assertNothingStarted passes and the next activity read is
        // ProgressActivity.
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertNothingStarted();

        // Set directly rather than through setWifiApEnabled, which would still throw because
        // permitted is false; this plays the user turning the hotspot on in settings.
        radio.enabled = true;
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, Harness.prefs().getInt("isstart", 0));
        assertEquals(Dataservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ProgressActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
