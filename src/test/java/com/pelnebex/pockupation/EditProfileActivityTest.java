/*
 * Runs the profile form against the test backend and then reads the stored rows back over REST
 * through Backend. Helpers fill the four sign-up fields, pick a birth date in the date dialog,
 * submit through the options menu and fetch the first row that matches a where clause. The tests
 * cover sign-up from the login screen, refusal of bad input, editing one's own profile with a
 * location and a photo, a user with no profile row, and turning a gallery photo upright by its
 * EXIF tag.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.media.ExifInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pelnebex.pockupation.activity.EditProfileActivity;
import com.pelnebex.pockupation.activity.LocationActivity;
import com.pelnebex.pockupation.activity.LoginActivity;
import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.fragment.MyProfileFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Calendar;

public class EditProfileActivityTest extends AppTestCase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The intent may be null. The fields are filled after setup, so they replace whatever the form
     * put there itself.
     */
    private static EditProfileActivity signUpForm(Intent intent, String name, String email, String p1, String p2) {
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        type(a, R.id.edit_profile_name, name);
        type(a, R.id.edit_profile_email, email);
        type(a, R.id.edit_profile_password1, p1);
        type(a, R.id.edit_profile_password2, p2);
        return a;
    }

    /**
     * Waits because the dialog may appear only after main-looper work. The picker's month is
     * zero-based, and the final idle lets the date reach the field before the caller reads it.
     */
    private static void pickBirthDate(EditProfileActivity a, int year, int month, int day) throws Exception {
        a.findViewById(R.id.edit_profile_dob).performClick();
        waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the menu handler with a fake item, so the return value tells whether the form accepted
     * the submit; a refused form returns false.
     */
    private static boolean submit(Activity a) {
        return a.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
    }

    /**
     * The where clause is URL-encoded JSON. getJSONObject(0) throws when no row matches, which
     * fails the test.
     */
    private static JSONObject first(String path, String where) throws Exception {
        return new JSONObject(Backend.get(path + "?where=" + URLEncoder.encode(where, "UTF-8")))
                .getJSONArray("results").getJSONObject(0);
    }

    /**
     * Builds the JSON pointer form that the backend matches against a column pointing at another
     * object.
     */
    private static String pointer(String cls, String id) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + cls + "\",\"objectId\":\"" + id + "\"}";
    }

    /** Register on the login screen: the account and its PCUser row are made, and login ends OK. */
    @Test
    public void signUpFromLoginMakesTheAccountAndItsProfile() throws Exception {
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button_register).performClick();
        Intent form = shadowOf(login).getNextStartedActivity();
        String email = unique("signup") + "@example.com";
        EditProfileActivity a = signUpForm(form, "Signe Up", email, PASSWORD, PASSWORD);
        pickBirthDate(a, 1990, Calendar.MAY, 17);
        // The field shows day/month/year without zero padding and with a one-based month:
        // Calendar.MAY is 4 but appears as 5.
        assertEquals("17/5/1990", text(a.getWindow().getDecorView(), R.id.edit_profile_dob));
        assertTrue(submit(a));
        waitFor("sign-up", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The e-mail address doubles as the username, so the account is looked up by it.
        JSONObject user = first("/parse/users", "{\"username\":\"" + email + "\"}");
        assertEquals(email, user.getString("email"));
        JSONObject profile = first("/parse/classes/PCUser", "{\"userUser\":" + pointer("_User", user.getString("objectId")) + "}");
        assertEquals("Signe Up", profile.getString("userName"));
        assertEquals(1990, profile.getInt("userDobYear"));
        assertEquals(5, profile.getInt("userDobMonth"));
        assertEquals(17, profile.getInt("userDobDay"));
        // The account's user column must point at the same profile row that points back at the
        // account.
        assertEquals(profile.getString("objectId"), user.getJSONObject("user").getString("objectId"));
        // Hands the form's OK result to the login screen, which must then finish with OK as well.
        shadowOf(login).receiveResult(form, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Logging in proves the new password works. Then, with nobody logged in, a second sign-up
        // with the same e-mail must get the taken message and leave the form open.
        ParseUser.logOut();
        ParseUser.logIn(email, PASSWORD);
        ParseUser.logOut();
        EditProfileActivity again = signUpForm(form, "Signe Again", email, PASSWORD, PASSWORD);
        submit(again);
        waitFor("taken", () -> again.getString(R.string.edit_profile_error_username_taken).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** Each wrong input is refused with its own message, and nothing is signed up. */
    @Test
    public void formRefusesEachWrongInputWithItsMessage() throws Exception {
        ParseUser.logOut();
        // Each case gives a name, an e-mail, two passwords and the message it must produce, and
        // changes one field from a valid form: a bad e-mail, a five-character password, a
        // mismatched repeat or a two-letter name.
        Object[][] cases = {
                {"Alice", "not-an-email", PASSWORD, PASSWORD, R.string.edit_profile_error_email},
                {"Alice", "alice@example.com", "abc12", "abc12", R.string.edit_profile_error_passwords_length},
                {"Alice", "alice@example.com", PASSWORD, PASSWORD + "x", R.string.edit_profile_error_passwords_do_not_match},
                {"Al", "alice@example.com", PASSWORD, PASSWORD, R.string.edit_profile_error_name}};
        for (Object[] c : cases) {
            EditProfileActivity a = signUpForm(null, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            assertFalse(submit(a));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.edit_profile_error_title), shadowOf(dialog).getTitle().toString());
            // The message is the error text followed by two newlines.
            assertEquals(a.getString((Integer) c[4]) + "\n\n", shadowOf(dialog).getMessage().toString());
            assertFalse(a.isFinishing());
        }
        // No case may reach sign-up, so no user ends up logged in.
        assertEquals(null, ParseUser.getCurrentUser());
    }

    /** Edit from my profile: name, birth date, location and photo reach the backend and my profile. */
    @Test
    public void editingOwnProfileSavesItAndShowsItOnMyProfile() throws Exception {
        ParseUser me = newUser("Editor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.initFragment(Constants.FRAGMENT_ID_MY_PROFILE);
        // Waits until the fragment has a view and its animator shows child 1 before its menu is
        // used.
        waitFor("my profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null
                && ((ViewAnimator) main.findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        MyProfileFragment profile = (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        ViewAnimator form = (ViewAnimator) a.findViewById(R.id.layout_root);
        waitFor("form", () -> form.getDisplayedChild() == 1);
        assertEquals("Editor", text(a.getWindow().getDecorView(), R.id.edit_profile_name));

        type(a, R.id.edit_profile_name, "Edited Name");
        pickBirthDate(a, 1985, Calendar.MARCH, 9);
        // The location button starts LocationActivity; its result is faked with the latitude,
        // longitude and description extras.
        a.findViewById(R.id.offer_a_job_location_button).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(a).receiveResult(map, Activity.RESULT_OK, new Intent()
                .putExtra("location_latitude", 48.85).putExtra("location_longitude", 2.35)
                .putExtra("location_description", "Paris, France"));
        // The first pick returns a 600 by 800 PNG as a file URI. A second pick is then cancelled,
        // and the first photo must still be the one that gets saved.
        a.findViewById(R.id.edit_profile_profile_image).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        File photo = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        a.findViewById(R.id.edit_profile_profile_image).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(submit(a));
        waitFor("saved", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The stored row must hold every edited field, with the photo stored as a Parse file
        // object.
        JSONObject row = first("/parse/classes/PCUser", "{\"userUser\":" + pointer("_User", me.getObjectId()) + "}");
        assertEquals("Edited Name", row.getString("userName"));
        assertEquals(1985, row.getInt("userDobYear"));
        assertEquals(9, row.getInt("userDobDay"));
        assertEquals("Paris, France", row.getString("userLocationDescription"));
        assertEquals(48.85, row.getJSONObject("userLocation").getDouble("latitude"), 1e-6);
        assertEquals(2.35, row.getJSONObject("userLocation").getDouble("longitude"), 1e-6);
        assertEquals("File", row.getJSONObject("userProfilePhoto").getString("__type"));

        // Passing the form's OK result to the main activity makes my profile show the edit.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        android.view.View v = profile.getView();
        waitFor("my profile shows the edit", () -> text(v, R.id.my_profile_name).equals("Edited Name")
                && ((ImageView) v.findViewById(R.id.my_profile_profile_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Paris, France", text(v, R.id.my_profile_text_location_description));
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1985), text(v, R.id.my_profile_text_age_value));
        Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.my_profile_profile_image)).getDrawable()).getBitmap();
        // The 600 by 800 pick comes back as a 500 px square.
        assertEquals(500, shown.getWidth());
        assertEquals(500, shown.getHeight());
        ParseUser.logOut();
        ParseUser.logIn(me.getUsername(), PASSWORD);
    }

    /** With no profile row the form opens and saving makes one; a save that fails ends the progress. */
    @Test
    public void missingProfileRowIsMadeAndAFailedSaveEndsTheProgress() throws Exception {
        ParseUser me = bareUser("Rowless");
        // In round 0 there is no PCUser row, and the save must make one and finish. In round 1
        // that row is deleted after the form has loaded, so the save must not finish and the form
        // must show child 2.
        for (int round = 0; round < 2; round++) {
            EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            ViewAnimator form = (ViewAnimator) a.findViewById(R.id.layout_root);
            waitFor("form", () -> form.getDisplayedChild() == 1);
            if (round == 1) {
                PCUser made = ParseQuery.getQuery(PCUser.class).whereEqualTo("userUser", me).getFirst();
                assertEquals("Remade", made.getName());
                made.delete();
            }
            type(a, R.id.edit_profile_name, "Remade");
            assertTrue(submit(a));
            waitFor("end", () -> a.isFinishing() || form.getDisplayedChild() == 2);
            assertEquals(round == 0, a.isFinishing());
            // In both rounds no progress dialog may still be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A gallery pick (a content URI) exactly 500 px across is cropped and turned upright by its EXIF orientation. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsTurnedUpright() throws Exception {
        newUser("Turner");
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitFor("form", () -> ((ViewAnimator) a.findViewById(R.id.layout_root)).getDisplayedChild() == 1);
        // The 500 by 1000 image is red on top and blue below. After a quarter turn clockwise the
        // red lies on the right and the blue on the left, which is what the final pixel check
        // expects.
        Bitmap redOverBlue = Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888);
        redOverBlue.eraseColor(Color.RED);
        Canvas lower = new Canvas(redOverBlue);
        lower.clipRect(0, 500, 500, 1000);
        lower.drawColor(Color.BLUE);
        File photo = new File(a.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            redOverBlue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tags the JPEG as needing a 90-degree turn; the pixels themselves stay unturned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content URI is served from the bytes in memory, so the form must read it through the
        // content resolver rather than from a file path.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        a.findViewById(R.id.edit_profile_profile_image).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The preview is read straight after the result, with no looper idle in between.
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.edit_profile_profile_image)).getDrawable()).getBitmap();
        assertTrue(Color.blue(shown.getPixel(10, 10)) > 200 && Color.red(shown.getPixel(490, 10)) > 200);
    }
}
