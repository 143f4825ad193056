/*
 * Drives the phone top-up screen under Robolectric against the fake backend from BackendRule. It
 * covers the carrier lookup as a number is typed, the amount buttons, the card-pay step, the
 * saved-number history, contact picking and the tip screens. Tests that need an account sign in
 * through LoginActivityTest.signedIn before opening the screen, then act through TestUi helpers
 * that poll for asynchronous answers. Whether the card pay completes is decided by the static
 * CardPayService paid flag, which a test sets and the @After method clears.
 */
package com.garneren.android.activity.publicpayment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garneren.android.BackendRule;
import com.garneren.android.activity.login.LoginActivityTest;
import com.garneren.android.R;
import com.garneren.android.TestUi;
import com.garneren.android.activity.MainAcativity;
import com.garneren.android.fragment.MyAccFragmentTest;
import com.garneren.library.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cardpay.CardPayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelephoneChargeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Clears the static paid flag after each test, so a test that turned payment on cannot make a
     * later test's unpaid tap start a result screen.
     */
    @After
    public void unpaid() {
        CardPayService.setPaid(false);
    }

    /**
     * The phone's contacts: one contact, 李四, with one number.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Answers two kinds of query. A URI with the Phone content URI as prefix gets a one-column
         * cursor, which holds a number only when the first selection argument is "7" and is empty
         * otherwise. Any other URI gets one contact row whose _ID echoes the URI's last path
         * segment and whose has-number flag is 1. So picking contact 7 yields the contact and then
         * its number, while any other id yields a contact whose phone query is empty.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(selectionArgs[0])) {
                    phones.addRow(new Object[]{"186 0000-0002"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "李四", 1});
            return contact;
        }

        /**
         * Returning true lets Robolectric treat the provider as started; the type and write
         * methods are inert because these tests only query it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * setup() takes the activity through create, start and resume and returns the live instance;
     * each call builds a new screen, which the check on what a fresh screen prefills relies on.
     */
    static TelephoneChargeActivity open() {
        return Robolectric.buildActivity(TelephoneChargeActivity.class).setup().get();
    }

    @Test
    public void numberShowsItsCarrierAndAPaidTopUpShowsTheResult() throws Exception {
        // Signs in first so the order the screen creates has a user behind it.
        LoginActivityTest.signedIn("zhangsan", "123456");
        TelephoneChargeActivity activity = open();
        EditText phone = (EditText) activity.findViewById(R.id.telephonecharge_phone);
        // Before any number is typed, six default amounts show; once the backend resolves the
        // number's region and carrier, the buttons switch to that carrier's four amounts.
        assertEquals(Arrays.asList("10元", "20元", "50元", "100元", "200元", "500元"),
                TestUi.texts(activity.getWindow().getDecorView(), R.id.charge_button));
        phone.setText("13800000001");
        TestUi.waitForText(activity, R.id.telephonecharge_gsd, "云南昆明中国移动");
        assertEquals(Arrays.asList("30元", "50元", "100元", "300元"),
                TestUi.texts(activity.getWindow().getDecorView(), R.id.charge_button));

        // Not paid: the screen stays as it was.
        TestUi.click(activity, "50元");
        // With the paid flag off the card pay answers unpaid, so no result screen starts and the
        // typed number stays in the field.
        Payments.waitForPayAnswer();
        TestUi.texts(activity.getWindow().getDecorView(), R.id.charge_button);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("13800000001", phone.getText().toString());

        // The same tap now completes; resultShowsPaid waits for the result screen and checks it
        // against order source "4" and type "3".
        CardPayService.setPaid(true);
        TestUi.click(activity, "50元");
        TransactionResultActivity result = Payments.resultShowsPaid(activity, "4", "3");
        assertEquals("充值话费", TestUi.text(result, R.id.toolbar_title));
        assertEquals("13800000001", TestUi.text(result, R.id.transactiondetails_transactionacctnum));
        assertEquals("中国移动", TestUi.text(result, R.id.transactiondetails_transactioncomp));
        assertEquals("50", TestUi.text(result, R.id.transactiondetails_transactionorderamt));
        // A paid top-up clears the field on the screen that made it.
        assertEquals("", phone.getText().toString());
        // The number is kept for the next time.
        assertEquals("13800000001", ((EditText) open().findViewById(R.id.telephonecharge_phone)).getText().toString());

        // The card paid it: what is left, shown on the account tab, is too little for a 100 top-up.
        phone.setText("13800000001");
        // The number is typed again because the paid top-up emptied the field, and the carrier
        // must resolve before an amount tap orders anything.
        TestUi.waitForText(activity, R.id.telephonecharge_gsd, "云南昆明中国移动");
        TestUi.click(activity, "100元");
        Payments.waitForPayAnswer();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The balance is read from a freshly built main screen by tapping the tab at index 2 and
        // polling until the card balance shows "78.50".
        MainAcativity main = Robolectric.buildActivity(MainAcativity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        TestUi.waitForText(main, R.id.myacc_cardbalance, "78.50");
    }

    @Test
    public void aUserWithoutCardsOrdersToo() throws Exception {
        // Repeats the unpaid order flow under a second test account; only the absence of a started
        // screen is checked.
        LoginActivityTest.signedIn("sunqi", "sunqi2016");
        TelephoneChargeActivity activity = open();
        ((EditText) activity.findViewById(R.id.telephonecharge_phone)).setText("13800000001");
        TestUi.waitForText(activity, R.id.telephonecharge_gsd, "云南昆明中国移动");
        // The order is made and goes to the card pay, which the user does not finish.
        TestUi.click(activity, "50元");
        Payments.waitForPayAnswer();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedNumberTappedAfterAnotherIsDeletedIsTheOneShown() throws Exception {
        // The saved numbers are one preference string under the key "phone", joined by ';'; the
        // history popup lists them in that order.
        SharedPreferencesUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "phone", "13800000001;18600000002");
        TelephoneChargeActivity activity = open();
        activity.findViewById(R.id.telephonecharge_phone).performClick();
        // Tapping the number field opens the history as a popup window, found here as the
        // application's latest popup.
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        assertEquals(Arrays.asList("13800000001", "18600000002"), TestUi.texts(rows, R.id.search_text));
        // Deleting row 0 moves the second number to position 0, so the tap at position 0 checks
        // that the click reads the same updated list the rows show.
        rows.getChildAt(0).findViewById(R.id.search_close).performClick();
        assertEquals(Arrays.asList("18600000002"), TestUi.texts(rows, R.id.search_text));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("18600000002", TestUi.text(activity, R.id.telephonecharge_phone));
    }

    @Test
    public void pickedContactGivesItsNumber() throws Exception {
        // Registers the fake Contacts provider under the contacts authority so the screen's
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TelephoneChargeActivity activity = open();
        activity.findViewById(R.id.telephonecharge_contacts).performClick();
        // Grants the permission request that the contacts button raised; the pick intent is
        // checked only after this answer.
        TestUi.answerPermissions(activity, true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a contact URI ending in "7", so the fake provider yields the number "186
        // 0000-0002"; the field shows "18600000002", without the space and hyphen, and the carrier
        // lookup then runs on that number.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("18600000002", TestUi.text(activity, R.id.telephonecharge_phone));
        TestUi.waitForText(activity, R.id.telephonecharge_gsd, "云南曲靖中国联通");
    }

    @Test
    public void unknownNumberOrDeadServerShowsTheTip() throws Exception {
        LoginActivityTest.signedIn("zhangsan", "123456");
        TelephoneChargeActivity activity = open();
        EditText phone = (EditText) activity.findViewById(R.id.telephonecharge_phone);
        phone.setText("13900000009");
        // An unknown number opens the tip screen titled with the screen's name.
        Payments.assertTip(activity, "充值话费", "未查询到该号码的缴费信息");
        // Before a number is known an amount orders nothing.
        TestUi.click(activity, "50元");
        assertNull(shadowOf(activity).getNextStartedActivity());

        phone.setText("13800000001");
        TestUi.waitForText(activity, R.id.telephonecharge_gsd, "云南昆明中国移动");
        // Stopping the backend after the carrier is known makes the order request fail, which the
        // screen answers with the network tip.
        backend.backend.stop();
        TestUi.click(activity, "50元");
        Payments.assertTip(activity, "充值话费", "网络连接失败，请稍后重试");
    }

    @Test
    public void tipAndUnavailableScreensShowAndClose() {
        // The tip screen takes its title and text from the "title" and "tip" extras.
        Intent intent = new Intent().putExtra("title", "充值话费").putExtra("tip", "网络连接失败，请稍后重试");
        PaycostTipActivity tip = Robolectric.buildActivity(PaycostTipActivity.class, intent).setup().get();
        assertEquals("充值话费", TestUi.text(tip, R.id.paycost_tip_title));
        assertEquals("网络连接失败，请稍后重试", TestUi.text(tip, R.id.paycost_tip_content));
        TestUi.click(tip, "确定");
        assertEquals(true, tip.isFinishing());

        TelephoneChargeUnusedActivity unused = Robolectric.buildActivity(TelephoneChargeUnusedActivity.class).setup().get();
        assertEquals("充值话费", TestUi.text(unused, R.id.toolbar_title));
        // Only checks that the unavailable screen's content view has a background drawable set.
        assertNotNull(unused.findViewById(R.id.telephonecharge_unused_content).getBackground());
    }
}
