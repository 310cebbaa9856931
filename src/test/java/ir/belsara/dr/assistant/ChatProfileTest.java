/*
 * Drives the chat profile flow against a local test server. Each test signs in as ME, opens group
 * 1's chat the way the chat list does, and taps through to the profile. It then checks the screen,
 * and the server's state through direct API calls. Screens started by a tap are built from the
 * intent the previous activity started, and results are handed back by hand. Network replies
 * arrive asynchronously, so every check on a screen first waits on a condition.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import clinic.ClinicServer;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.ListAllChatsModel;
import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.Views.ActivityAddMember;
import ir.belsara.dr.assistant.Views.ActivityChat;
import ir.belsara.dr.assistant.Views.ActivityChatProfile;
import ir.belsara.dr.assistant.Views.ActivityEditBimar;
import ir.belsara.dr.assistant.Views.ActivityImagesProfile;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The chat profile, reached from a chat's name bar: members, remove, discharge, edit, add member, pictures by type. */
public class ChatProfileTest extends ServerTest {
    /**
     * Codes of the signed-in user and the two other members of group 1, in the order the member
     * list shows them.
     */
    static final String ME = "1234567890", MARYAM = "2345678901", REZA = "3456789012";

    /** Opens group 1's chat as the chat list does, taps its name bar and waits for the members. */
    ActivityChatProfile openProfile() throws Exception {
        signIn(ME, "ali12345");
        // Uses the same extras, keys and types that ActivityListChats.onItemClick puts, with
        // idGroup as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class)
                .putExtra("idGroup", 1).putExtra("nameGroup", "حسن رضایی").putExtra("codeMelliBimar", "4567890123");
        ActivityChat chatScreen = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        // The name bar tap starts the profile; launch builds it from the intent the chat screen
        // started.
        chatScreen.findViewById(R.id.textView_profile).performClick();
        ActivityChatProfile profile = (ActivityChatProfile) launch(started(chatScreen));
        // Members load asynchronously, and the adapter appears only once they have arrived.
        await(() -> list(profile).getAdapter() != null);
        return profile;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The names shown in a member list, and the rows by name. */
    static List<String> names(RecyclerView list) {
        // Waits until each adapter item has a laid-out row, so child i is item i whenever every
        // row fits on screen.
        await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText().toString());
        return names;
    }

    static View row(RecyclerView list, String name) {
        // A name that is not in the list gives index -1, for which getChildAt returns null.
        return list.getChildAt(names(list).indexOf(name));
    }

    List<String> members() throws Exception {
        List<String> codes = new ArrayList<>();
        // Asks the server directly, bypassing the screen, so a check sees what was saved, not what
        // is shown; the order is the server's.
        for (MembersModel m : api("Chat").selectGroupMembers("1").execute().body()) codes.add(m.getCodeMelli());
        return codes;
    }

    boolean seesChat(String codeMelli) throws Exception {
        // True when group 1 is among that user's chats, so access can be checked person by person.
        for (ListAllChatsModel c : api("Chat").selectAllChats(codeMelli).execute().body()) if (c.getIdGroup() == 1) return true;
        return false;
    }

    @Test
    public void listsMembersWithoutARemoveButtonOnOwnRow() throws Exception {
        RecyclerView list = list(openProfile());
        assertEquals(List.of("علی احمدی", "مریم کریمی", "رضا حسینی"), names(list));
        // The signed-in user's own row hides the remove button, while other members' rows show it.
        assertEquals(View.GONE, row(list, "علی احمدی").findViewById(R.id.button_removeMember).getVisibility());
        assertEquals(View.VISIBLE, row(list, "رضا حسینی").findViewById(R.id.button_removeMember).getVisibility());
    }

    @Test
    public void removesAMember() throws Exception {
        RecyclerView list = list(openProfile());
        row(list, "رضا حسینی").findViewById(R.id.button_removeMember).performClick();
        // Waits for the row to leave the adapter, then checks that the server dropped REZA and
        // that group 1 is gone from REZA's chat list.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("علی احمدی", "مریم کریمی"), names(list));
        assertEquals(List.of(ME, MARYAM), members());
        assertFalse(seesChat(REZA));
    }

    @Test
    public void refusedRemovalKeepsTheList() throws Exception {
        RecyclerView list = list(openProfile());
        // Access is removed on the server first, so the screen's own removal is refused and the
        // list must keep all three rows.
        api("Chat").deleteChataccess("1", REZA).execute(); // gone behind the screen's back
        row(list, "رضا حسینی").findViewById(R.id.button_removeMember).performClick();
        await(() -> "مشکلی وحود دارد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, names(list).size());
    }

    @Test
    public void dischargesThePatientOnceOnly() throws Exception {
        ActivityChatProfile profile = openProfile();
        profile.findViewById(R.id.button_tarkhis).performClick();
        await(() -> "بیمار با موفقیت ترخیص شد".equals(ShadowToast.getTextOfLatestToast()));
        // Discharge takes group 1 away from every member, the signed-in user included.
        assertFalse(seesChat(ME));
        assertFalse(seesChat(MARYAM));
        profile.findViewById(R.id.button_tarkhis).performClick();
        // A second discharge of the same patient is refused with the generic error toast.
        await(() -> "مشکلی وجود دارد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editOpensThePatientForEditing() throws Exception {
        ActivityChatProfile profile = openProfile();
        profile.findViewById(R.id.button_editInfo).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityEditBimar.class.getName(), next.getComponent().getClassName());
        assertEquals("4567890123", next.getStringExtra("codeMelliBimar"));
        // The profile's edit button passes type "1", while the chat list's known-patient path
        // passes "2".
        assertEquals("1", next.getStringExtra("type"));
    }

    /** Opens the add-member screen with hospital 2 chosen; its staff are me and Reza. */
    ActivityAddMember openAddMember(ActivityChatProfile profile) {
        profile.findViewById(R.id.button_addMember).performClick();
        ActivityAddMember add = (ActivityAddMember) launch(started(profile));
        Spinner spinner = add.findViewById(R.id.spinner_bimarestan);
        await(() -> spinner.getAdapter() != null);
        // The spinner's first two entries, in order; index 0 is selected at first.
        assertEquals(List.of("بیمارستان امام رضا", "بیمارستان قائم"), List.of(spinner.getAdapter().getItem(0), spinner.getAdapter().getItem(1)));
        // With the first hospital selected, the staff list has three rows.
        await(() -> list(add).getAdapter() != null && list(add).getAdapter().getItemCount() == 3);
        // Choosing the second hospital reloads the staff list, which drops to two rows.
        spinner.setSelection(1);
        await(() -> list(add).getAdapter().getItemCount() == 2);
        assertEquals(List.of("علی احمدی", "رضا حسینی"), names(list(add)));
        return add;
    }

    @Test
    public void addsAMemberFromAHospitalsStaff() throws Exception {
        // REZA's access is removed before the profile opens, so the group has two members and REZA
        // can be added.
        api("Chat").deleteChataccess("1", REZA).execute();
        ActivityChatProfile profile = openProfile();
        ActivityAddMember add = openAddMember(profile);
        row(list(add), "رضا حسینی").performClick();
        // The add screen finishes after a successful grant.
        await(add::isFinishing);
        assertEquals(List.of(ME, MARYAM, REZA), members());
        assertTrue(seesChat(REZA));
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The add screen's result code and intent are delivered to the profile by hand; the
        // profile's list then shows REZA again, so it reloads when the result arrives.
        shadowOf(profile).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(List.of("علی احمدی", "مریم کریمی", "رضا حسینی"), names(list(profile)));
    }

    @Test
    public void refusedAccessStaysOnTheStaffList() throws Exception {
        ActivityAddMember add = openAddMember(openProfile());
        row(list(add), "رضا حسینی").performClick(); // already a member
        await(() -> "مشکلی وحود دارد".equals(ShadowToast.getTextOfLatestToast()));
        // A refused grant keeps the add screen open and leaves the members unchanged.
        assertFalse(add.isFinishing());
        assertEquals(List.of(ME, MARYAM, REZA), members());
    }

    @Test
    public void showsPicturesByTypeInTabs() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The same decoded bytes are posted three times as image/png, with types 4, 5 and 4. That
        // gives type 4 two pictures and type 5 one; nanoTime keeps each file name distinct.
        for (String type : new String[]{"4", "5", "4"})
            assertTrue(api("Chat").InsertVoice("1", MARYAM, type, MultipartBody.Part.createFormData("file", "p" + System.nanoTime() + ".png",
                    RequestBody.create(MediaType.parse("image/png"), png))).execute().isSuccessful());
        ActivityChatProfile profile = openProfile();
        profile.findViewById(R.id.button_imagesProfile).performClick();
        ActivityController<ActivityImagesProfile> screen = Robolectric.buildActivity(ActivityImagesProfile.class, started(profile)).setup();
        ActivityImagesProfile images = screen.get();
        TabLayout tabs = images.findViewById(R.id.tabLayout);
        await(() -> ((ViewPager2) images.findViewById(R.id.viewPager)).getAdapter() != null);
        // Five tabs: the all tab first, then one tab per type.
        assertEquals(5, tabs.getTabCount());
        assertEquals("همه", tabs.getTabAt(0).getText());
        assertBelowActionBar(images, tabs);
        int[] counts = {3, 2, 1, 0, 0}; // all, then types 4 to 7 (the grids of the pictures)
        for (int i = 0; i < 5; i++) tab(images, i, counts[i]);
        // turned or restored by the system, the screen shows its tabs' pictures again
        screen.recreate();
        // recreate builds a new activity, so screen.get() must be used from here on rather than
        // images.
        await(() -> ((ViewPager2) screen.get().findViewById(R.id.viewPager)).getAdapter() != null);
        // Tab 1 is type 4, which again holds two pictures.
        tab(screen.get(), 1, 2);
    }

    /** Taps a tab's title and waits for its grid of pictures. */
    static void tab(ActivityImagesProfile images, int i, int count) {
        ((TabLayout) images.findViewById(R.id.tabLayout)).getTabAt(i).view.performClick();
        // The click must move the pager to page i before its fragment is looked up.
        assertEquals(i, ((ViewPager2) images.findViewById(R.id.viewPager)).getCurrentItem());
        // The tag under which ViewPager2's fragment adapter files page i, since the default item
        // id is the position.
        String tag = "f" + i;
        await(() -> images.getSupportFragmentManager().findFragmentByTag(tag) != null
                && images.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        // The fragment's root view is the grid itself.
        RecyclerView grid = (RecyclerView) images.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits for count cells and, unless the tab is empty, for a drawable in the last cell,
        // which appears only once its image has loaded.
        await(() -> grid.getChildCount() == count && (count == 0 || ((ImageView) grid.getChildAt(count - 1)).getDrawable() != null));
    }

    @Test
    public void memberAddedAfterTheListFailedToLoadKeepsTheScreen() throws Exception {
        signIn(ME, "ali12345");
        // With the server stopped, the profile's member load fails and the profile opens with no
        // list.
        server.stop();
        Intent intent = new Intent().putExtra("idGroup", "1").putExtra("codeMelliBimar", "4567890123");
        ActivityChatProfile profile = Robolectric.buildActivity(ActivityChatProfile.class, intent).setup().get();
        await(() -> "مشکلی وجود دارد".equals(ShadowToast.getTextOfLatestToast()));
        server = ClinicServer.start(0); // back, for the add-member screen
        System.setProperty(Config.SERVER_SETTING, "http://127.0.0.1:" + server.port());
        // REZA is removed so that adding REZA can succeed.
        api("Chat").deleteChataccess("1", REZA).execute();
        ActivityAddMember add = openAddMember(profile);
        row(list(add), "رضا حسینی").performClick();
        await(add::isFinishing);
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Receiving a result for a list that never loaded must leave the profile open.
        assertFalse(profile.isFinishing());
        assertEquals(List.of(ME, MARYAM, REZA), members());
    }
}
