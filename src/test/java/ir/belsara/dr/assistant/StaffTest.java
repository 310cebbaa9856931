/*
 * Runs the manager's staff and hospital screens under Robolectric against ServerTest's stub
 * server, opening each from the chat list's navigation menu. Results are checked both on screen
 * and through direct api() calls. open() signs in once, then menu() builds a fresh chat list,
 * clicks an item, checks which screen it started and builds that screen from the same intent.
 * Scanning is simulated by answering the zxing capture request with a result intent. The
 * section-role tests walk a hospital picker inside fragment_container before reading and toggling
 * a switch per section.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import clinic.ClinicServer;
import ir.belsara.dr.assistant.Models.BakhshKarmandModel;
import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.Views.ActivityAddBakhshToBimarestan;
import ir.belsara.dr.assistant.Views.ActivityAddKarmandBimarestan;
import ir.belsara.dr.assistant.Views.ActivityAddNaghsh;
import ir.belsara.dr.assistant.Views.ActivityAddNewKarmand;
import ir.belsara.dr.assistant.Views.ActivityEditKarmand;
import ir.belsara.dr.assistant.Views.ActivityListChats;
import ir.belsara.dr.assistant.Views.ActivityScan;
import ir.belsara.dr.assistant.Views.ActivityShowQrcode;

/** Staff and hospital jobs, each opened from the chat list's menu as the manager ali. */
public class StaffTest extends ServerTest {
    /**
     * The text a new staff member's QR code must hold: first name, last name, national code and
     * email joined by commas. These are the values the form test types and the scan test feeds
     * back.
     */
    static final String QR = "سارا,محمدی,5678901234,sara@example.com";

    /** Signs in as the manager, picks the menu item on the chat list and opens the screen it starts. */
    static <T extends Activity> T open(int menuItem, Class<T> screen) throws Exception {
        // Signs in before building the chat list, so its menu and every screen it opens run as the
        // manager.
        signIn("1234567890", "ali12345");
        return menu(menuItem, screen);
    }

    static <T extends Activity> T menu(int menuItem, Class<T> screen) {
        // Builds a new chat list on each call, so a test can reopen a screen later from an unused
        // intent.
        ActivityListChats list = Robolectric.buildActivity(ActivityListChats.class).setup().get();
        shadowOf(list).clickMenuItem(menuItem);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Fails early if the menu item started a different screen than the caller named.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the screen from the menu's own intent, so any extras the list set reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets the looper's clock run on, so layout passes and posted selections happen. */
    static void frames() {
        // idleFor advances Robolectric's clock by 100 ms, running delayed posts that a plain
        // idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void awaitToast(String text) {
        // Polls because the toast comes only after the server answers.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- 1. new staff and their QR code

    @Test
    public void newStaffGetsAQrCodeOfTheirDetails() throws Exception {
        ActivityAddNewKarmand form = open(R.id.nav_addKarmand, ActivityAddNewKarmand.class);
        type(form, R.id.editText_fname, "سارا");
        type(form, R.id.editText_lname, "محمدی");
        type(form, R.id.editText_codeMelli, "5678901234");
        type(form, R.id.editText_email, "sara@example.com");
        form.findViewById(R.id.button_save).performClick();
        ShadowActivity shadow = shadowOf(form);
        // The next screen starts only after the server answers, so this peeks in a loop before
        // taking the intent.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();

        // Reads the image through the URL itself, so the check covers what is actually served, not
        // just the extra.
        BufferedImage png = ImageIO.read(new URL(next.getStringExtra("imageUrl")));
        int w = png.getWidth(), h = png.getHeight();
        // getRGB fills a w*h int array row by row with scan width w, the layout RGBLuminanceSource
        // expects. For example, a 200 by 200 image gives 40000 entries.
        RGBLuminanceSource pixels = new RGBLuminanceSource(w, h, png.getRGB(0, 0, w, h, null, 0, w));
        // Decoding with zxing proves the code holds exactly QR.
        assertEquals(QR, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText());

        // The QR screen must then load and show an image from the same intent.
        ActivityShowQrcode show = Robolectric.buildActivity(ActivityShowQrcode.class, next).setup().get();
        ImageView image = show.findViewById(R.id.imageView_qrcode);
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void newStaffFormWithABadEmailOrCodeSendsNothing() throws Exception {
        ActivityAddNewKarmand form = open(R.id.nav_addKarmand, ActivityAddNewKarmand.class);
        type(form, R.id.editText_fname, "سارا");
        type(form, R.id.editText_lname, "محمدی");
        type(form, R.id.editText_codeMelli, "5678901234");
        // This email is expected to be rejected on the device with the email toast.
        type(form, R.id.editText_email, "sara@example");
        form.findViewById(R.id.button_save).performClick();
        // Asserted straight after the click, without await, so the check must run synchronously in
        // the click handler.
        assertEquals("ایمیل وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        // Nine digits, one short of the ten the code check needs.
        type(form, R.id.editText_codeMelli, "567890123");
        type(form, R.id.editText_email, "sara@example.com");
        form.findViewById(R.id.button_save).performClick();
        assertEquals("کد ملی باید ده رقم باشد", ShadowToast.getTextOfLatestToast());
        // settle gives any stray request time to start a screen, and none may start.
        settle();
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- 2. registration by scanning the code

    /** Gives the scanner's answer to the screen, as zxing's capture activity hands it back. */
    static void scanned(ActivityScan scan, int resultCode, String text) {
        // The scan screen must have asked zxing's CaptureActivity for a result, and that request
        // is the one answered.
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", capture.intent.getComponent().getClassName());
        Intent data = new Intent();
        // A null text leaves the result intent empty, as a cancelled scan returns it.
        if (text != null) data.putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // receiveResult hands the data to onActivityResult with the request code of the original
        // call.
        shadowOf(scan).receiveResult(capture.intent, resultCode, data);
    }

    @Test
    public void scannedCodeRegistersAHeadNurseWhoCanLogIn() throws Exception {
        ActivityScan scan = open(R.id.nav_scan, ActivityScan.class);
        // Feeds in the same QR string the new-staff test decodes.
        scanned(scan, Activity.RESULT_OK, QR);
        awaitToast("سرپرستار با موفقیت افزوده شد");
        assertTrue(scan.isFinishing());
        // The scanned person can log in with the server's initial password, and the test expects
        // role id "2" for them.
        assertEquals("2", api("Login").Login("5678901234", ClinicServer.INITIAL_PASSWORD).execute().body().getNaghshId());
    }

    @Test
    public void cancelledScanClosesTheScreen() throws Exception {
        ActivityScan scan = open(R.id.nav_scan, ActivityScan.class);
        scanned(scan, Activity.RESULT_CANCELED, null);
        // A cancel shows the no-result toast at once and closes the screen.
        assertEquals("نتیجه ای یافت نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    // ---------------------------------------------------------------- 3. own profile and password

    @Test
    public void profileShowsAndSavesMyDetailsAndChangesThePasswordAgainAndAgain() throws Exception {
        ActivityEditKarmand profile = open(R.id.nav_profile, ActivityEditKarmand.class);
        // Checked without waiting, so the details must be on screen as soon as setup returns.
        assertEquals("علی", ((EditText) profile.findViewById(R.id.editText_fname)).getText().toString());
        assertEquals("ali.ahmadi@example.com", ((EditText) profile.findViewById(R.id.editText_email)).getText().toString());
        type(profile, R.id.editText_lname, "احمدیان");
        type(profile, R.id.editText_email, "ali@example.com");
        profile.findViewById(R.id.button_save).performClick();
        awaitToast("ویرایش با موفقیت انجام شد");
        // A fresh login reads the last name from the server, not from the app.
        assertEquals("احمدیان", api("Login").Login("1234567890", "ali12345").execute().body().getLname());

        // opened again, the screen shows what was saved, and saving it unchanged keeps it on the server
        profile = menu(R.id.nav_profile, ActivityEditKarmand.class);
        assertEquals("احمدیان", ((EditText) profile.findViewById(R.id.editText_lname)).getText().toString());
        assertEquals("ali@example.com", ((EditText) profile.findViewById(R.id.editText_email)).getText().toString());
        ShadowToast.reset();
        // The fields still hold the loaded values, so this save sends them back unchanged.
        profile.findViewById(R.id.button_save).performClick();
        awaitToast("ویرایش با موفقیت انجام شد");
        UserModel saved = api("Login").Login("1234567890", "ali12345").execute().body();
        assertEquals("احمدیان", saved.getLname());
        assertEquals("ali@example.com", saved.getEmail());

        // a second change on the same screen, a third on the screen opened again: both take the password just set
        String old = "ali12345";
        // Each round types the password set by the round before as the current one: ali12345, then
        // newpass99, then newpass88.
        for (String pass : new String[]{"newpass99", "newpass88", "newpass77"}) {
            // Only the third round reopens the screen from the menu.
            if (pass.equals("newpass77")) profile = menu(R.id.nav_profile, ActivityEditKarmand.class);
            ShadowToast.reset();
            type(profile, R.id.editText_oldPass, old);
            type(profile, R.id.editText_newPass, pass);
            type(profile, R.id.editText_reNewPass, pass);
            profile.findViewById(R.id.button_savePass).performClick();
            awaitToast("رمز عبور با موفقیت تغییر یافت");
            // Logging in with the new password must succeed after every round.
            assertTrue(api("Login").Login("1234567890", pass).execute().isSuccessful());
            old = pass;
        }
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndTheNewOneTwiceOf8To32() throws Exception {
        ActivityEditKarmand profile = open(R.id.nav_profile, ActivityEditKarmand.class);
        // Each row holds current, new, repeat and the expected toast, and breaks one rule each: a
        // wrong current password, a repeat that differs, and a 7-character new password under the
        // minimum of 8.
        String[][] cases = {
                {"wrongpass", "newpass99", "newpass99", "رمز عبور فعلی با رمز عبور فعلی واقعی یکسان نمی باشد"},
                {"ali12345", "newpass99", "newpass98", "رمز عبور جدید با تکرار آن برابر نمی باشد."},
                {"ali12345", "short12", "short12", "رمز عبور حداقل باید 8 و حداکثر 32 کاراکتر باشد."}};
        for (String[] c : cases) {
            type(profile, R.id.editText_oldPass, c[0]);
            type(profile, R.id.editText_newPass, c[1]);
            type(profile, R.id.editText_reNewPass, c[2]);
            profile.findViewById(R.id.button_savePass).performClick();
            // Checked at once without await, so each refusal must be raised during the click.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        settle();
        // After the three refusals, the original password still works.
        assertTrue(api("Login").Login("1234567890", "ali12345").execute().isSuccessful());
    }

    // ---------------------------------------------------------------- 4. staff to a hospital

    @Test
    public void staffMemberIsAddedToTheChosenHospital() throws Exception {
        ActivityAddKarmandBimarestan screen = open(R.id.nav_addKarmandBimarestan, ActivityAddKarmandBimarestan.class);
        Spinner spinner = screen.findViewById(R.id.spinner_bimarestan);
        // The spinner fills after the hospitals load, and a count of 2 means both are listed.
        await(() -> spinner.getCount() == 2);
        spinner.setSelection(1);
        // Lets the spinner deliver the selection before the save reads it.
        frames();
        type(screen, R.id.editText_codeMelli, "2345678901");
        screen.findViewById(R.id.button_save).performClick();
        awaitToast("با موفقیت اضافه شد");
        // Hospital "2" is the entry at spinner index 1.
        List<MembersModel> staff = api("Selects").selectKarmandanBimarestan("2").execute().body();
        assertTrue(staff.stream().anyMatch(m -> m.getCodeMelli().equals("2345678901")));

        // Nine digits. The reused form must refuse them at once with the ten-digit toast.
        type(screen, R.id.editText_codeMelli, "234567890");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("کد ملی باید 10 رقم باشد", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- 5. a section of a hospital

    @Test
    public void sectionIsAddedToTheChosenHospital() throws Exception {
        ActivityAddBakhshToBimarestan screen = open(R.id.nav_addBakhsh, ActivityAddBakhshToBimarestan.class);
        Spinner spinner = screen.findViewById(R.id.spinner_bimarestan);
        await(() -> spinner.getCount() == 2);
        spinner.setSelection(1);
        frames();
        // A two-character name is refused on the device, and the five-character name typed next is
        // accepted.
        type(screen, R.id.editText_bakhshName, "اع");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("نام بخش باید بیشتر از سه کاراکتر باشد", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.editText_bakhshName, "اعصاب");
        screen.findViewById(R.id.button_save).performClick();
        awaitToast("با موفقیت اضافه شد");
        List<BakhshKarmandModel> sections = api("Selects").listAllBakhshForBimarestan("2").execute().body();
        // The new section is listed after hospital 2's two existing ones, the same two PatientTest
        // sees for the second hospital.
        assertEquals(List.of("جراحی", "اطفال", "اعصاب"), sections.stream().map(BakhshKarmandModel::getBakhshName).toList());
    }

    // ---------------------------------------------------------------- 6. section roles

    /** Taps a hospital in the picker and waits for its sections to be listed. */
    static RecyclerView pick(ActivityAddNaghsh screen, int hospital, int sections) {
        // The hospital picker is taken as the last child of fragment_container, which must be
        // visible whenever a pick is due.
        ViewGroup container = screen.findViewById(R.id.fragment_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        RecyclerView picker = (RecyclerView) container.getChildAt(container.getChildCount() - 1);
        // Waits only on the count of two hospitals, not on their names.
        await(() -> picker.getAdapter() != null && picker.getAdapter().getItemCount() == 2);
        // Lets layout run, since findViewHolderForAdapterPosition finds only rows that are laid
        // out.
        frames();
        picker.findViewHolderForAdapterPosition(hospital).itemView.performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // sections is the row count expected for the chosen hospital: 3 for the first, 2 for the
        // second.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == sections);
        frames();
        return list;
    }

    static Switch toggle(RecyclerView list, int row) {
        // Works only for rows that have been laid out, which the frames() call in pick ensures.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switchButton);
    }

    static boolean[] switches(RecyclerView list) {
        // Gives one entry per section row, in adapter order.
        boolean[] on = new boolean[list.getAdapter().getItemCount()];
        for (int i = 0; i < on.length; i++) on[i] = toggle(list, i).isChecked();
        return on;
    }

    @Test
    public void sectionRolesAreSavedAndShownAgain() throws Exception {
        ActivityAddNaghsh screen = open(R.id.nav_addNaghsh, ActivityAddNaghsh.class);
        RecyclerView list = pick(screen, 0, 3);
        // the seed gives the emergency section (the first) a holder
        assertTrue(java.util.Arrays.equals(new boolean[]{true, false, false}, switches(list)));
        // Turns off the first section and turns on the third. After saving, the third section
        // lists the signed-in manager's code.
        toggle(list, 0).setChecked(false);
        toggle(list, 2).setChecked(true);
        screen.findViewById(R.id.button_save).performClick();
        awaitToast("با موفقیت ثبت شد");
        List<BakhshKarmandModel> sections = api("Selects").listAllBakhshForBimarestan("1").execute().body();
        assertEquals("1234567890", sections.get(2).getCodeMelli());

        // A fresh screen reads the roles back from the server, so its switches must match what was
        // saved.
        ActivityAddNaghsh again = menu(R.id.nav_addNaghsh, ActivityAddNaghsh.class);
        assertTrue(java.util.Arrays.equals(new boolean[]{false, false, true}, switches(pick(again, 0, 3))));
    }

    @Test
    public void changingTheHospitalShowsThePickerAgain() throws Exception {
        ActivityAddNaghsh screen = open(R.id.nav_addNaghsh, ActivityAddNaghsh.class);
        pick(screen, 0, 3);
        // Picking a hospital hides the picker container.
        assertFalse(screen.findViewById(R.id.fragment_container).isShown());
        // The change button brings the picker back, and picking position 1 lists that hospital's
        // two sections.
        screen.findViewById(R.id.button_changeBimarestan).performClick();
        frames();
        pick(screen, 1, 2);
    }
}
