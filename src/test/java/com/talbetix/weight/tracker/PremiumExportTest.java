/*
 * Tests the premium and export screens, both reached from the settings page of an opened main
 * screen, and the PDF viewer that export leads to. The premium tests check the labels built from
 * the account's referral count and the server's discount, the invite share intent, and purchases.
 * PayingBilling replaces the screen's billing helper, so a purchase completes at once with a
 * chosen payload. The export tests seed the local database with dated rows through entry, tick
 * range checkboxes or pick custom dates with pick, and press Export through export, which returns
 * how many rows the range selected. One export also reads the written file to count its pages.
 */
package com.talbetix.weight.tracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.util.IabHelper;
import com.talbetix.weight.tracker.util.IabResult;
import com.talbetix.weight.tracker.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium screen, export and the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumExportTest extends AppTestBase {

    /**
     * With two referrals and the stub server's default discount, the labels read "Friends
     * referred: 2" and "Buy Premium (20% off)". The stock billing helper ends the buy as
     * cancelled, so the account stays unpurchased.
     */
    @Test
    public void premiumShowsReferralsAndDiscountAndBuyingIsCancelledUnpaid() throws Exception {
        StubServer.Account account = registerUser("pat@example.com");
        account.referrerCount = 2;
        premium_activity premium = fromSettings(openMain(account), R.id.txtPremium, premium_activity.class);
        assertEquals("Premium", text(premium, R.id.txtTitle));
        assertEquals("Friends referred: 2", text(premium, R.id.txtreferralcount));
        assertEquals("Buy Premium (20% off)", text(premium, R.id.txtBuyPremium));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.layoutUpgrade).getVisibility());

        premium.findViewById(R.id.btnBuy).performClick();
        assertEquals("Purchase cancelled", toastText());
        assertFalse(account.purchased);

        premium.findViewById(R.id.btnInvite).performClick();
        // Invite starts a chooser. The share text is taken from the chooser's EXTRA_INTENT, and
        // only its ending, the referral code after "=", is checked.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("=" + account.referralCode));
    }

    /** Billing that pays, with the given developer payload (test code only: the stand-in never pays). */
    private static class PayingBilling extends IabHelper {
        /**
         * The payload written into the purchase. Null means the app's own extraData is echoed
         * back, so verification matches.
         */
        private final String payload;

        PayingBilling(Activity activity, String payload) {
            super(activity, "");
            this.payload = payload;
            startSetup(result -> { });
        }

        /**
         * Answers synchronously with response 0 and a purchase whose JSON carries the requested
         * sku and the chosen payload. The screen's finish listener therefore runs inside
         * performClick.
         */
        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            try {
                listener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("inapp",
                        "{orderId:'GPA.1', packageName:'com.talbetix.weight.tracker', productId:'" + sku
                                + "', developerPayload:'" + (payload == null ? extraData : payload) + "', purchaseToken:'tok'}", "sig"));
            } catch (org.json.JSONException e) {
                // The override cannot declare the checked JSONException that Purchase throws, so
                // it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * First comes a payload that differs from the app's extraData, and the screen reports that
     * verification failed. Then comes a matching payload: the purchase is registered on the
     * server, CLIENT_HASH is reset, and the app restarts at splash while the premium screen
     * finishes. Both the buy layout and the buy button start the flow.
     */
    @Test
    public void paidPurchaseIsRegisteredAndRestartsAtSplashUnlessThePayloadDiffers() throws Exception {
        StubServer.Account account = registerUser("pat@example.com");
        premium_activity premium = fromSettings(openMain(account), R.id.imgPremium, premium_activity.class);
        premium.mHelper = new PayingBilling(premium, "someone@example.com");
        premium.findViewById(R.id.layoutbtnBuy).performClick();
        assertEquals("Purchase verification failed", toastText());

        premium.mHelper = new PayingBilling(premium, null);
        // A nonzero CLIENT_HASH beforehand lets the last assertion see it reset to 0. An absent
        // key would read -1 instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CLIENT_HASH", 7).commit();
        premium.findViewById(R.id.btnBuy).performClick();
        follow(splash_activity.class);
        assertTrue(premium.isFinishing());
        assertTrue(account.premium && account.purchased);
        assertEquals("Thank you! Premium is now active.", toastText());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("CLIENT_HASH", -1));
    }

    /**
     * A discount of "0" yields the label without a percentage, and a premium account gets no
     * upgrade block.
     */
    @Test
    public void premiumUserSeesNoUpgradeBlockAndThePlainLabelWithoutDiscount() throws Exception {
        StubServer.Account account = registerUser("pam@example.com");
        account.premium = true;
        server.settings().setProperty("discount", "0");
        premium_activity premium = fromSettings(openMain(account), R.id.txtPremium, premium_activity.class);
        assertEquals(View.GONE, premium.findViewById(R.id.layoutUpgrade).getVisibility());
        assertEquals("Buy Premium", text(premium, R.id.txtBuyPremium));
    }

    /** Presses Export (the PDF is written and the PDF screen started); returns the rows the range selected. */
    private int export(export_activity export) {
        // dataLst is read straight after the click, so the count is for the range active at that
        // press.
        export.findViewById(R.id.btnExport).performClick();
        return export.dataLst.size();
    }

    /**
     * Twelve daily rows, from today back to 11 days ago. Export starts disabled until a range is
     * ticked.
     */
    @Test
    public void premiumUserExportsToAPdfThatThePdfScreenShows() throws Exception {
        StubServer.Account account = registerUser("eve@example.com");
        account.premium = true;
        for (int i = 0; i < 12; i++) {
            entry(ago(Calendar.DAY_OF_MONTH, i));
        }
        export_activity export = fromSettings(openMain(account), R.id.txtExport, export_activity.class);
        assertEquals("Export to PDF", text(export, R.id.txtTitle));
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Parts are unpadded, so 5 March gives "_3_5".
        assertEquals("BMI Report " + c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH), text(export, R.id.etxtFileName));
        assertFalse(export.findViewById(R.id.btnExport).isEnabled());
        export.findViewById(R.id.chkLifetime).performClick();
        assertTrue(export.findViewById(R.id.btnExport).isEnabled());
        ((EditText) export.findViewById(R.id.etxtFileName)).setText("Eve weights");
        assertEquals(12, export(export));
        assertEquals("PDF created successfully", toastText());

        pdf_activity pdf = follow(pdf_activity.class);
        File file = new File(Environment.getExternalStorageDirectory(), "Eve weights.pdf");
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        assertTrue(written.startsWith("%PDF-"));
        // ten rows fill the first A4 landscape page, the other two go on a second one
        assertEquals(2, written.split("/Type /Page /", -1).length - 1);
        assertEquals("Saved to: " + file.getAbsolutePath(), text(pdf, R.id.txtLocation));
        // The PDF screen shows the file's name and byte size, matched here against the file on
        // disk.
        assertEquals("Eve weights.pdf (" + file.length() + " bytes)", text(pdf, R.id.pdfView));
    }

    /**
     * Moves the current time back by amount in the given Calendar field. For example, MONTH with 2
     * gives the same day two months earlier.
     */
    private static Calendar ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return c;
    }

    private void entry(Calendar c) {
        // Calendar months are 0-based and InsertData takes 1-based ones. Every row gets the same
        // fixed height and weight figures, so rows differ only by date.
        new AppUtilDAO(app).InsertData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 170, 66, 70.0, 154.3);
    }

    private void pick(export_activity export, int button, Calendar c) {
        // Opens the date picker, sets the date and confirms it. DatePicker months are 0-based like
        // Calendar's, so no +1 is needed. Idling the main looper lets the picker callback update
        // the screen before the caller checks it.
        export.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows sit at today, 20 days, 2 months, 5 months and 2 years back. Ticking a range clears the
     * others. The counts are 30 days 2, 3 months 3, 6 months 4, 12 months 4 (no row falls between
     * 6 and 12 months) and lifetime 5. Ticking lifetime again leaves no range ticked and disables
     * Export.
     */
    @Test
    public void exportRangesActLikeOneChoiceAndSelectTheirEntries() throws Exception {
        StubServer.Account account = registerUser("eve@example.com");
        account.premium = true;
        entry(Calendar.getInstance());
        entry(ago(Calendar.DAY_OF_MONTH, 20));
        entry(ago(Calendar.MONTH, 2));
        entry(ago(Calendar.MONTH, 5));
        entry(ago(Calendar.YEAR, 2));
        export_activity export = fromSettings(openMain(account), R.id.imgExport, export_activity.class);
        View button = export.findViewById(R.id.btnExport);
        CheckBox days30 = export.findViewById(R.id.chkLast30Days);

        days30.performClick();
        assertEquals(2, export(export));
        export.findViewById(R.id.chkLast3M).performClick();
        assertFalse(days30.isChecked());
        assertEquals(3, export(export));
        export.findViewById(R.id.chkLast6M).performClick();
        assertEquals(4, export(export));
        export.findViewById(R.id.chkLast12M).performClick();
        assertEquals(4, export(export));
        export.findViewById(R.id.chkLifetime).performClick();
        assertEquals(5, export(export));
        export.findViewById(R.id.chkLifetime).performClick();
        assertFalse(button.isEnabled());

        export.findViewById(R.id.chkCustom).performClick();
        assertEquals(View.VISIBLE, export.findViewById(R.id.layoutCustom).getVisibility());
        // A custom range needs both ends, so with only From set, Export stays off. From 6 months
        // back to 1 month back, the range holds the 2-month and 5-month rows.
        pick(export, R.id.imgbtnCalendarFrom, ago(Calendar.MONTH, 6));
        assertFalse(button.isEnabled());
        pick(export, R.id.imgbtnCalendarTo, ago(Calendar.MONTH, 1));
        assertTrue(button.isEnabled());
        assertEquals(2, export(export));

        ((EditText) export.findViewById(R.id.etxtFileName)).setText("");
        // An empty file name disables Export even with a range ticked. Choosing 30 days hides the
        // custom layout but leaves the button disabled.
        assertFalse(button.isEnabled());
        days30.performClick();
        assertEquals(View.GONE, export.findViewById(R.id.layoutCustom).getVisibility());
        assertFalse(button.isEnabled());
    }

    @Test
    public void pdfScreenWithoutAFileNameCloses() {
        // Started without a file name in its intent, the PDF screen finishes at once.
        assertTrue(launch(pdf_activity.class).isFinishing());
    }
}
