/*
 * Tests ActivityListChats under Robolectric against the stub server, after signing a user in with
 * signIn. open builds the screen and waits for the expected number of rows. recycler forces a
 * measure and a fixed 1000 by 2000 layout on every call, so the child views exist and reflect the
 * adapter's current data. text reads one field of a row, and pick fires an options-menu item.
 * Taps, menu items and the add-patient dialog are checked through the intents they start, which
 * started consumes.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import ir.belsara.dr.assistant.Views.ActivityAddBakhshToBimarestan;
import ir.belsara.dr.assistant.Views.ActivityAddBimar;
import ir.belsara.dr.assistant.Views.ActivityAddKarmandBimarestan;
import ir.belsara.dr.assistant.Views.ActivityAddNaghsh;
import ir.belsara.dr.assistant.Views.ActivityAddNewKarmand;
import ir.belsara.dr.assistant.Views.ActivityChat;
import ir.belsara.dr.assistant.Views.ActivityEditBimar;
import ir.belsara.dr.assistant.Views.ActivityEditKarmand;
import ir.belsara.dr.assistant.Views.ActivityListChats;
import ir.belsara.dr.assistant.Views.ActivityScan;

/** The chat list: its rows, the name filter, a tap, the options menu and the add-patient check. */
public class ListChatsTest extends ServerTest {

    /** The chat list of a signed-in user, once the server's list is shown. */
    private static ActivityController<ActivityListChats> open(int rows) {
        ActivityController<ActivityListChats> list = Robolectric.buildActivity(ActivityListChats.class).setup();
        // The wait is on child count rather than item count, so the rows are also laid out and
        // readable by text.
        await(() -> recycler(list.get()).getChildCount() == rows);
        return list;
    }

    private static RecyclerView recycler(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        // With no window to lay the list out, it is measured and laid out by hand. The tests
        // expect at most two rows and read them by child index.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    private static String text(Activity activity, int row, int id) {
        return ((TextView) recycler(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Picks an item of the options menu on the screen's action bar. */
    private static void pick(Activity activity, int item) {
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // performIdentifierAction returns false when no item handled the id, so the assert catches
        // a missing menu item.
        assertTrue(menu.performIdentifierAction(item, 0));
    }

    @Test
    public void rowsShowTheServersChatsAndFilterByName() throws Exception {
        signIn("1234567890", "ali12345");
        // Adds a second patient for Ali, whose code is the last argument, so his list shows two
        // chats.
        api("Selects").insertBimar("2", "4", "5678901234", "سارا", "نوری", "09120000000", "تهران", "", "1", "7", "1234567890").execute();
        ActivityListChats list = open(2).get();
        assertEquals("حسن رضایی", text(list, 0, R.id.textView_chatName));
        // chatSum is the chat's message count: 2 for the seeded chat, and blank rather than 0 for
        // the new chat with none.
        assertEquals("2", text(list, 0, R.id.textView_chatSum));
        assertEquals("نوار قلب گرفته شود", text(list, 0, R.id.textView_lastMessage));
        assertEquals("2025-01-10 08:45:00", text(list, 0, R.id.textView_lastMessageDate));
        assertEquals("سارا نوری", text(list, 1, R.id.textView_chatName));
        assertEquals("", text(list, 1, R.id.textView_chatSum));

        ((EditText) list.findViewById(R.id.editText_search)).setText("سارا");
        await(() -> recycler(list).getChildCount() == 1);
        assertEquals("سارا نوری", text(list, 0, R.id.textView_chatName));
        ((EditText) list.findViewById(R.id.editText_search)).setText("");
        await(() -> recycler(list).getChildCount() == 2);
    }

    @Test
    public void tapOpensTheChat() throws Exception {
        // Maryam's list holds only the seeded chat.
        signIn("2345678901", "maryam123");
        ActivityListChats list = open(1).get();
        recycler(list).getChildAt(0).performClick();
        Intent intent = started(list);
        assertEquals(ActivityChat.class.getName(), intent.getComponent().getClassName());
        // idGroup travels as an int here, while the chat passes it on to its profile screen as a
        // string.
        assertEquals(1, intent.getIntExtra("idGroup", 0));
        assertEquals("حسن رضایی", intent.getStringExtra("nameGroup"));
        assertEquals("4567890123", intent.getStringExtra("codeMelliBimar"));
    }

    @Test
    public void comingBackShowsTheCurrentList() throws Exception {
        signIn("1234567890", "ali12345");
        ActivityController<ActivityListChats> list = open(1);
        api("Chat").InsertChat("1", "2345678901", "فشار خون کنترل شد", "2", "0000-00-00 00:00:00").execute();
        // The stop, restart and resume cycle makes the screen reload. The message added on the
        // server becomes the row's last message, and the count rises from 2 to 3.
        list.pause().stop().restart().start().resume();
        await(() -> text(list.get(), 0, R.id.textView_lastMessage).equals("فشار خون کنترل شد"));
        assertEquals("3", text(list.get(), 0, R.id.textView_chatSum));
    }

    @Test
    public void menuOpensEveryScreen() throws Exception {
        signIn("2345678901", "maryam123");
        ActivityListChats list = open(1).get();
        // Map.of has no fixed iteration order, so each item is checked on its own. started
        // consumes each intent, and building the target with it shows that screen sets up from
        // those extras.
        Map<Integer, Class<? extends Activity>> screens = Map.of(
                R.id.nav_addKarmand, ActivityAddNewKarmand.class,
                R.id.nav_scan, ActivityScan.class,
                R.id.nav_addKarmandBimarestan, ActivityAddKarmandBimarestan.class,
                R.id.nav_addBakhsh, ActivityAddBakhshToBimarestan.class,
                R.id.nav_addNaghsh, ActivityAddNaghsh.class,
                R.id.nav_profile, ActivityEditKarmand.class);
        for (Map.Entry<Integer, Class<? extends Activity>> screen : screens.entrySet()) {
            pick(list, screen.getKey());
            Intent intent = started(list);
            assertEquals(screen.getValue().getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(screen.getValue(), intent).setup();
            // The scan screen is opened with type "2".
            if (screen.getValue() == ActivityScan.class) assertEquals("2", intent.getStringExtra("type"));
        }
    }

    /** The add-patient check: a new national code opens ActivityAddBimar, a known one re-admits. */
    @Test
    public void addPatientChecksTheNationalCode() throws Exception {
        signIn("1234567890", "ali12345");
        ActivityListChats list = open(1).get();
        // 5678901234 is not a patient yet, so the check leads to ActivityAddBimar with the code.
        // 4567890123 is the seeded patient, so it leads to ActivityEditBimar with type "2".
        Intent intent = check(list, "5678901234");
        assertEquals(ActivityAddBimar.class.getName(), intent.getComponent().getClassName());
        assertEquals("5678901234", intent.getStringExtra("codeMelli"));
        intent = check(list, "4567890123");
        assertEquals(ActivityEditBimar.class.getName(), intent.getComponent().getClassName());
        assertEquals("4567890123", intent.getStringExtra("codeMelliBimar"));
        assertEquals("2", intent.getStringExtra("type"));
    }

    private static Intent check(ActivityListChats list, String codeMelli) {
        // nav_addBimar opens a dialog asking for the national code rather than starting a screen.
        pick(list, R.id.nav_addBimar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_codeMelli)).setText(codeMelli);
        dialog.findViewById(R.id.button_add).performClick();
        Intent intent = started(list);
        // The dialog closes once its add button has started the next screen.
        assertFalse(dialog.isShowing());
        return intent;
    }
}
