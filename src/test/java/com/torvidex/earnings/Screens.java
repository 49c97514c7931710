package com.torvidex.earnings;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.torvidex.TestBackend;
import com.torvidex.stub.Card;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Steps on the earnings screens: a member with a deposit card and a pay password, the card window, the pay dialog,
 *  a picture picked from the gallery; and the orders that the payments made. */
final class Screens {


    static EarningsRoutes earnings() {
        return EarningsRoutes.of(TestBackend.backend());
    }

    /** A signed-in member that has set this pay password and bound a deposit card. */
    static Member signInWithCard(String payPassword) {
        Member member = TestBackend.signIn(TestBackend.member());
        member.payPassword = payPassword;
        // The app reads "isPayPassword" from the preferences to know that a pay password is set.
        // The backend member alone is not enough.
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isPayPassword", true);
        // The card number ends with the last three characters of the member id, so each member
        // gets a different number. The id must be at least three characters long.
        member.addCard(new Card(Card.DEPOSIT, "中国工商银行", "6222020200112233" + member.id.substring(member.id.length() - 3), member.mobile));
        return member;
    }

    /** Chooses the member's first card in the card window that the activity has just asked to show. */
    static void chooseFirstCard() {
        // The card window opens only after its list is ready, so the test waits until it is both
        // present and showing.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView cards = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is the first card. No row view is needed for the click.
        cards.performItemClick(null, 0, 0);
    }

    /** Types the six digits into the pay dialog shown. */
    static void typePayPassword(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_password)).setText(password);
    }

    /** Answers the gallery pick that the activity started with a picture file of a few bytes. */
    static void pickPicture(Activity activity) throws Exception {
        // The picture is 8 bytes. The loan test checks that exact size.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        // The path must be set before the provider answers a query, because every query returns
        // it.
        Gallery.path = file.getAbsolutePath();
        // The provider is registered under the "media" authority, which is the authority of the
        // MediaStore image URI given below.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Reads the pick the activity has just started, so the caller must click the picture
        // button first.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
    }

    /** The media store: every picture is the one file. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column is given. The query ignores its projection, selection and sort.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every picture is reported as PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
