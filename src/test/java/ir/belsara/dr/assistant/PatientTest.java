/*
 * Drives the patient screens under Robolectric against ServerTest's stub server, then reads the
 * server back through api() so assertions do not rest on the screens alone. check() signs in, goes
 * through the chat list's add-patient dialog and launches whichever screen that starts: an add
 * form for an unknown code, an edit form for a known one. picker(), section() and fill() then work
 * a form in the order hospital, section, fields. stored() and chats() query the server directly,
 * and Host stands in as the activity the all-hospitals fragment reports to.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BimarModel;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.Models.ListAllChatsModel;
import ir.belsara.dr.assistant.Views.ActivityAddBimar;
import ir.belsara.dr.assistant.Views.ActivityChatProfile;
import ir.belsara.dr.assistant.Views.ActivityEditBimar;
import ir.belsara.dr.assistant.Views.ActivityListChats;
import ir.belsara.dr.assistant.Views.FragmentListAllBimarestans;

/** Adding, editing and re-admitting a patient, and the hospital pickers. */
public class PatientTest extends ServerTest {
    /**
     * ALI is the user every test signs in as, and whose chats are counted. HASAN is a code the
     * server already holds as a patient. NEW has no patient until a test adds one. ERROR is the
     * toast expected for every refused or failed save.
     */
    static final String ALI = "1234567890", HASAN = "4567890123", NEW = "5678901234", ERROR = "مشکلی وجود دارد";
    // the form's fields in the order of BimarModel's getters
    static final int[] FIELDS = {R.id.editText_codeMelli, R.id.editText_fname, R.id.editText_lname, R.id.editText_phone,
            R.id.editText_otagh, R.id.editText_takht, R.id.editText_address, R.id.editText_tozihat};

    /** The chat list's add-patient item and its check dialog with a national code: the screen it starts. */
    Activity check(String code) throws Exception {
        // Signs in first so the chat list and every later screen run as ALI.
        signIn(ALI, "ali12345");
        ActivityListChats list = Robolectric.buildActivity(ActivityListChats.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.nav_addBimar);
        // The menu item opens the check dialog, which is then the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_codeMelli)).setText(code);
        // The add button asks the server about the code off the main thread, so the next activity
        // appears only after await has idled the looper.
        dialog.findViewById(R.id.button_add).performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent. launch builds whichever activity class the
        // intent names, so callers test its type themselves.
        return launch(shadowOf(list).getNextStartedActivity());
    }

    /** The picker's rows once loaded, their hospital names. */
    static RecyclerView picker(Activity a, String... names) {
        // Waits on the child count because rows exist only after the server answers and layout
        // runs. The null check covers the moment before the picker is attached. An exact count
        // also fails on extra rows.
        await(() -> a.findViewById(R.id.recyclerView) != null && ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount() == names.length);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Rows are compared in order, so names must list the hospitals in the order the server
        // returns them.
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) rv.getChildAt(i).findViewById(R.id.textView_bimarestanName)).getText().toString());
        return rv;
    }

    /** Waits for the sections of the spinner, then picks one. */
    static void section(Activity a, int pick, String... names) {
        Spinner spinner = a.findViewById(R.id.spinner_addBakhsh);
        // Waiting for the exact count stops a section list of another size from passing before the
        // chosen hospital's sections arrive.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) assertEquals(names[i], spinner.getAdapter().getItem(i));
        // settle lets the selection listener run, and any request it makes answer, before the form
        // is saved.
        spinner.setSelection(pick);
        settle();
    }

    static void fill(Activity a, String... values) {
        // Sets only as many fields as values are given, in FIELDS order, and leaves the rest
        // alone. For example, fill(a, HASAN) changes only the national code.
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
    }

    static String field(Activity a, int i) {
        // i follows FIELDS, so 0 is the national code and 1 the first name.
        return ((EditText) a.findViewById(FIELDS[i])).getText().toString();
    }

    static String[] stored(String code) throws IOException {
        // Takes the first patient the server lists for the code.
        BimarModel b = api("Selects").selectBimar(code).execute().body().get(0);
        // Returns ten values: the eight form fields in FIELDS order, then the hospital id and the
        // section id. Tests compare either the first FIELDS.length entries or the whole array.
        return new String[]{b.getCodeMelli(), b.getFname(), b.getLname(), b.getPhone(), b.getOtaghId(), b.getTakht(),
                b.getAddress(), b.getTozihat(), b.getBimarestanId(), b.getBakhshId()};
    }

    static long chats(String codeMelliBimar) throws IOException {
        // Counts ALI's chats whose patient has the given code. Adding a patient is expected to
        // open one chat, and re-admitting to open another.
        List<ListAllChatsModel> chats = api("Chat").selectAllChats(ALI).execute().body();
        return chats.stream().filter(c -> c.getCodeMelliBimar().equals(codeMelliBimar)).count();
    }

    @Test
    public void addPatient() throws Exception {
        // NEW is unknown to the server, so the check leads to the add screen with the code already
        // typed.
        Activity a = check(NEW);
        assertTrue(a instanceof ActivityAddBimar);
        assertEquals(NEW, field(a, 0));
        // The form stays hidden until a hospital is picked.
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
        // Picks the second hospital by child index, which works once both rows are laid out.
        picker(a, "بیمارستان امام رضا", "بیمارستان قائم").getChildAt(1).findViewById(R.id.cardView).performClick();
        // Choosing a hospital removes the picker, so the recyclerView id resolving to null marks
        // that it has closed.
        await(() -> a.findViewById(R.id.recyclerView) == null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());
        Button change = a.findViewById(R.id.button_changeBimarestan);
        assertEquals("تغییر بیمارستان بیمارستان قائم", change.getText().toString());
        // Index 1 picks the second of the second hospital's two sections.
        section(a, 1, "جراحی", "اطفال");
        fill(a, NEW, "سارا", "محمدی", "09351112233", "7", "2", "تهران", "تب");
        a.findViewById(R.id.button_save).performClick();
        await(() -> "با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // The test expects hospital id 2 and section id 5 to be stored for the second hospital and
        // its second section.
        assertArrayEquals(new String[]{NEW, "سارا", "محمدی", "09351112233", "7", "2", "تهران", "تب", "2", "5"}, stored(NEW));
        // Saving a new patient opens exactly one chat for them.
        assertEquals(1, chats(NEW));

        // Reuses the button found before the save, checking it still brings the picker back over
        // the form.
        change.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_container).getVisibility());
        picker(a, "بیمارستان امام رضا", "بیمارستان قائم");
    }

    @Test
    public void editPatientFromChatProfile() throws Exception {
        // Opens the chat profile directly, with the two extras it reads, instead of going through
        // the chat list.
        signIn(ALI, "ali12345");
        Intent intent = new Intent().putExtra("idGroup", "1").putExtra("codeMelliBimar", HASAN);
        ActivityChatProfile profile = Robolectric.buildActivity(ActivityChatProfile.class, intent).setup().get();
        profile.findViewById(R.id.button_editInfo).performClick();
        Activity a = launch(shadowOf(profile).getNextStartedActivity());
        // The edit form loads the patient from the server. Waiting for the first name marks that
        // the load has arrived before the fields are compared.
        await(() -> field(a, 1).equals("حسن"));
        // Calls stored once per field, one request each. The form must show the eight stored
        // values in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) assertEquals(stored(HASAN)[i], field(a, i));
        Spinner spinner = a.findViewById(R.id.spinner_addBakhsh);
        await(() -> spinner.getAdapter() != null);
        // The stored section is selected only after the adapter is set, so settle lets that
        // selection happen first.
        settle();
        assertEquals("قلب", spinner.getSelectedItem()); // the stored section

        // Fields are typed before the hospital changes. The saved values below show that picking a
        // hospital keeps what was typed.
        fill(a, HASAN, "حسین", "رضایی", "09120000000", "14", "1", "مشهد", "بهتر");
        a.findViewById(R.id.button_changeBimarestan).performClick();
        picker(a, "بیمارستان امام رضا", "بیمارستان قائم").getChildAt(1).findViewById(R.id.cardView).performClick();
        section(a, 1, "جراحی", "اطفال");
        a.findViewById(R.id.button_save).performClick();
        // A successful edit closes the screen, and that is the signal here rather than a toast.
        await(a::isFinishing);
        assertArrayEquals(new String[]{HASAN, "حسین", "رضایی", "09120000000", "14", "1", "مشهد", "بهتر", "2", "5"}, stored(HASAN));
    }

    @Test
    public void readmitKnownPatient() throws Exception {
        // HASAN is already a patient, so the same check leads to the edit screen.
        Activity a = check(HASAN);
        assertTrue(a instanceof ActivityEditBimar);
        await(() -> field(a, 1).equals("حسن"));
        // The first hospital has three sections. Picking index 2, the third, gives the hospital id
        // 1 and section id 3 expected below.
        section(a, 2, "اورژانس", "قلب", "داخلی");
        fill(a, HASAN, "حسن", "رضایی", "09131234567", "20", "4", "اصفهان", "بستری دوباره");
        a.findViewById(R.id.button_save).performClick();
        await(a::isFinishing);
        // Re-admitting shows a different success toast from adding.
        assertEquals("با موفقیت اضافه شد", ShadowToast.getTextOfLatestToast());
        // Re-admission adds a chat alongside the one the patient already has, making two.
        assertEquals(2, chats(HASAN));
        assertArrayEquals(new String[]{HASAN, "حسن", "رضایی", "09131234567", "20", "4", "اصفهان", "بستری دوباره", "1", "3"}, stored(HASAN));
    }

    @Test
    public void serverRefusalShowsErrorAndKeepsForm() throws Exception {
        // adding a national code that is already a patient's
        Activity add = check(NEW);
        // Makes the form valid with the first hospital and section before swapping in an existing
        // patient's code.
        picker(add, "بیمارستان امام رضا", "بیمارستان قائم").getChildAt(0).findViewById(R.id.cardView).performClick();
        section(add, 0, "اورژانس", "قلب", "داخلی");
        // Sets only the code and first name. HASAN's code is what makes the server refuse the
        // insert.
        fill(add, HASAN, "سارا");
        add.findViewById(R.id.button_save).performClick();
        await(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the typed name stays in the form and the stored patient keeps their
        // own name.
        assertEquals("سارا", field(add, 1));
        assertEquals("حسن", stored(HASAN)[1]);

        // re-admitting under a national code no patient has
        ShadowToast.reset();
        Activity readmit = check(HASAN);
        await(() -> field(readmit, 1).equals("حسن"));
        // Changes only the national code, to one with no patient, leaving nobody to re-admit.
        fill(readmit, NEW);
        readmit.findViewById(R.id.button_save).performClick();
        await(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(readmit.isFinishing());
        assertEquals(NEW, field(readmit, 0));

        // editing a patient to another patient's national code
        ShadowToast.reset();
        // Creates a patient with NEW directly on the server, so the edit below can try to take
        // HASAN's code.
        api("Selects").insertBimar("1", "1", NEW, "سارا", "محمدی", "", "", "", "1", "1", ALI).execute();
        // Opens the edit screen with the extras it reads, using the re-admit activity as the
        // context.
        Activity edit = launch(new Intent(readmit, ActivityEditBimar.class).putExtra("codeMelliBimar", NEW).putExtra("type", "1"));
        await(() -> field(edit, 1).equals("سارا"));
        fill(edit, HASAN);
        edit.findViewById(R.id.button_save).performClick();
        await(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals(HASAN, field(edit, 0));
        // The refused edit leaves the NEW patient's name unchanged on the server.
        assertEquals("سارا", stored(NEW)[1]);
    }

    @Test
    public void saveThatFailsOnTheNetworkIsSentOnceMoreOnly() throws Exception {
        // Brings both screens to the point of saving while the server is still up.
        Activity add = check(NEW);
        picker(add, "بیمارستان امام رضا", "بیمارستان قائم").getChildAt(1).findViewById(R.id.cardView).performClick();
        section(add, 1, "جراحی", "اطفال");
        fill(add, NEW, "سارا");
        Activity edit = launch(new Intent(add, ActivityEditBimar.class).putExtra("codeMelliBimar", HASAN).putExtra("type", "1"));
        await(() -> field(edit, 1).equals("حسن") && ((Spinner) edit.findViewById(R.id.spinner_addBakhsh)).getAdapter() != null);
        // Stopping the server makes each save fail on the connection rather than be refused by the
        // server.
        server.stop(); // once both screens have all they load
        for (Activity a : new Activity[]{add, edit}) {
            ShadowToast.reset();
            a.findViewById(R.id.button_save).performClick();
            // Waits for two toasts, then settles, so a third toast arriving in that second would
            // break the count of two. Each save is therefore sent once more after failing, and no
            // more.
            await(() -> ShadowToast.shownToastCount() >= 2);
            settle();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pickersCloseTheirWaitDialogWithTheScreen() throws Exception {
        signIn(ALI, "ali12345");
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket
        // after both checks.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the pickers' requests and never answers
            // Overrides the address ServerTest set, so both pickers keep loading and their wait
            // dialogs stay up.
            System.setProperty(Config.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<ActivityAddBimar> add = Robolectric.buildActivity(ActivityAddBimar.class, new Intent().putExtra("codeMelli", NEW)).setup();
            // The add screen shows a wait dialog while hospitals load, and it is the latest dialog
            // right after setup.
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            // Recreating destroys the old activity, which must dismiss its dialog.
            add.recreate();
            assertFalse(waiting.isShowing());

            ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
            host.get().open();
            // The fragment shows its own wait dialog after the commit runs, so this waits until a
            // new dialog replaces waiting as the latest.
            await(() -> ShadowDialog.getLatestDialog() != waiting);
            Dialog all = ShadowDialog.getLatestDialog();
            assertTrue(all.isShowing());
            host.recreate();
            assertFalse(all.isShowing());
        }
        settle(); // the refused requests answer here, not in a later test
    }

    /** A host for FragmentListAllBimarestans: no screen of the app hosts it. */
    public static class Host extends FragmentActivity implements ISendBimarestanData {
        /**
         * Holds the hospital last handed through sendBimarestanData, and stays null until the
         * fragment calls it.
         */
        BimarestanModel handed;

        @Override
        public void sendBimarestanData(BimarestanModel bimarestanModel) {
            handed = bimarestanModel;
        }

        void open() {
            // Adds the fragment to the back stack so popBackStack closes it as a back press would.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentListAllBimarestans())
                    .addToBackStack(null).commit();
        }
    }

    @Test
    public void listAllHospitalsHandsTheTappedOneOnClose() {
        // Runs against the normal stub server from ServerTest.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.open();
        picker(host, "بیمارستان امام رضا", "بیمارستان قائم");
        host.getSupportFragmentManager().popBackStack();
        await(() -> host.findViewById(R.id.recyclerView) == null);
        // Closing without a tap hands nothing back.
        assertNull(host.handed);

        host.open();
        picker(host, "بیمارستان امام رضا", "بیمارستان قائم").getChildAt(1).findViewById(R.id.cardView).performClick();
        // A tap alone hands nothing back. The choice reaches the host only when the fragment
        // closes.
        assertNull(host.handed);
        host.getSupportFragmentManager().popBackStack();
        // Waits because the pop runs on the main looper.
        await(() -> host.handed != null);
        // The second row is hospital id "2", the same id addPatient stores for the second
        // hospital.
        assertEquals("2", host.handed.getId());
        assertEquals("بیمارستان قائم", host.handed.getBimarestanName());
    }
}
