/*
 * Drives ActivityChat under Robolectric against the stub server, checking both the rows on screen
 * and what the server stored through api("Chat"). openChat signs Ali in, opens the first chat from
 * ActivityListChats and waits until the list matches the server's message count. It sets the
 * fields screen, chat and list, which must be read again after a recreate. row, menu and send give
 * laid-out rows, popup choices and sends. pick, sendScreen and pickAndSend answer the gallery
 * picker with a generated PNG and drive FragmentSendImage.
 */
package ir.belsara.dr.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.ImagesProfileModel;
import ir.belsara.dr.assistant.Models.MessageModel;
import ir.belsara.dr.assistant.Views.ActivityChat;
import ir.belsara.dr.assistant.Views.ActivityChatProfile;
import ir.belsara.dr.assistant.Views.ActivityListChats;
import ir.belsara.dr.assistant.Views.ActivityShowImage;
import ir.belsara.dr.assistant.Views.FragmentSendImage;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The chat jobs: Ali opens the patient's chat from the chat list and uses it against the stub server. */
public class ChatTest extends ServerTest {
    /**
     * NO_REPLY is the reply id stored for a message that quotes nothing. FIRST is the id of the
     * chat's first message: tests delete it on the server by this id and expect it as the quoted
     * id of a reply to row 0.
     */
    static final String NO_REPLY = "0000-00-00 00:00:00", FIRST = "2025-01-10 08:30:00";
    /**
     * National codes: ALI is the signed-in user, and REZA is another member, whose messages land
     * on the Other side.
     */
    static final String ALI = "1234567890", REZA = "3456789012";
    ActivityController<ActivityChat> screen;
    ActivityChat chat;
    RecyclerView list;

    /** Signs Ali in, taps the chat's row in ActivityListChats and builds the ActivityChat it starts. */
    void openChat() throws IOException {
        signIn(ALI, "ali12345");
        ActivityListChats chats = Robolectric.buildActivity(ActivityListChats.class).setup().get();
        // Row 0 is group 1's chat. Its click starts ActivityChat, and that intent is built here,
        // so the chat gets the same extras the list sets.
        row(chats.findViewById(R.id.recyclerView), 0).performClick();
        Intent intent = shadowOf(chats).getNextStartedActivity();
        screen = Robolectric.buildActivity(ActivityChat.class, intent).setup();
        chat = screen.get();
        list = chat.findViewById(R.id.recyclerView);
        // The expected count comes from the server, so the wait also covers messages a test
        // inserted before opening.
        int count = messages().size();
        await(() -> list.getAdapter().getItemCount() == count);
    }

    /** The row's view at a position, once the list has laid it out. */
    static View row(RecyclerView rv, int position) {
        // The adapter can be missing or short until the messages arrive, so both are waited for.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        // A RecyclerView only binds holders for laid-out positions. The list scrolls to the
        // position, and the main looper advances in 20 ms steps until the holder exists and no
        // layout is pending.
        rv.scrollToPosition(position);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(position) != null && !rv.isLayoutRequested();
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    static List<MessageModel> messages() throws IOException {
        // Reads group 1's messages as Ali straight from the server, so tests compare what was
        // stored rather than what is shown.
        return api("Chat").SelectMessages("1", ALI).execute().body();
    }

    static MessageModel last() throws IOException {
        // The newest message is the last element; on an empty chat the get throws.
        List<MessageModel> all = messages();
        return all.get(all.size() - 1);
    }

    /** Taps the message at a position and picks an item of its menu. */
    PopupMenu menu(int position, int item) {
        row(list, position).performClick();
        // The row click opens a PopupMenu, and the item's listener is called directly. The popup
        // is returned so callers can check which items were visible.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return popup;
    }

    void send(String message) {
        ((EditText) chat.findViewById(R.id.editText_message)).setText(message);
        // The same click also saves an edit: after menu_edit it updates the message instead of
        // inserting one.
        chat.findViewById(R.id.imageView_send).performClick();
    }

    @Test
    public void readShowsSidesRepliesAndPolledMessages() throws IOException {
        // Ali's message is added before opening, giving three rows: 0 is Maryam's note, 1 is a
        // reply quoting it, 2 is Ali's message.
        api("Chat").InsertChat("1", ALI, "ECG انجام شد", "1", NO_REPLY).execute();
        openChat();
        View reza = row(list, 1);
        // Another member's message hides the Me card and fills the Other card, including the
        // quoted sender and text.
        assertEquals(View.GONE, shown(reza, R.id.cardView_messageMe));
        assertEquals("نوار قلب گرفته شود", text(reza, R.id.textView_messageOther));
        assertEquals("مریم کریمی", text(reza, R.id.textView_replyOtherName));
        assertEquals("بیمار در اتاق ۱۲ بستری شد", text(reza, R.id.textView_replyOtherText));
        View mine = row(list, 2);
        // Ali's own message is the reverse: the Other card is hidden and the Me card holds the
        // text.
        assertEquals(View.GONE, shown(mine, R.id.cardView_messageOther));
        assertEquals("ECG انجام شد", text(mine, R.id.textView_messageMe));

        api("Chat").InsertChat("1", REZA, "فشار خون نرمال است", "1", NO_REPLY).execute();
        // Advancing the main looper five seconds lets the screen's periodic refresh fetch the new
        // message with no user action, taking the list from 3 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("فشار خون نرمال است", text(row(list, 3), R.id.textView_messageOther));
    }

    @Test
    public void sendShowsTheMessageAndErrorsToast() throws IOException {
        openChat();
        // Whitespace-only text counts as empty and is refused with a toast; nothing is added, as
        // the later count of 3 shows.
        send("  ");
        assertEquals("محتوای متن ارسالی نمیتواند خالی باشد", ShadowToast.getTextOfLatestToast());
        send("آزمایش خون گرفته شد");
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("آزمایش خون گرفته شد", text(row(list, 2), R.id.textView_messageMe));
        // A successful send clears the box.
        assertEquals("", ((EditText) chat.findViewById(R.id.editText_message)).getText().toString());
        // The stored message carries Ali's code, type 1, and NO_REPLY because nothing was quoted.
        MessageModel sent = last();
        assertEquals(ALI, sent.getCodeMelli());
        assertEquals(1, sent.getIdMessageType());
        assertEquals(NO_REPLY, sent.getIdMessageReply());
        assertEquals(3, messages().size());

        // a message someone else deleted can't be deleted: the server refuses, the row stays
        api("Chat").deleteMessage(FIRST).execute();
        menu(0, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        await(() -> "مشکلی وجود دارد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());

        // With the server stopped, the send fails: a toast appears, no row is added and the typed
        // text stays in the box.
        server.stop();
        // The previous toast had the same text, so resetting makes the wait see only this send's
        // toast.
        ShadowToast.reset();
        send("بدون سرور");
        await(() -> "مشکلی وجود دارد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("بدون سرور", ((EditText) chat.findViewById(R.id.editText_message)).getText().toString());
    }

    @Test
    public void replyCarriesTheQuoteUntilSentOrCancelled() throws IOException {
        openChat();
        // Replying to row 0 shows the reply bar with the quoted sender's name.
        menu(0, R.id.menu_reply);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.relativeLayout_reply).getVisibility());
        assertEquals("مریم کریمی", ((TextView) chat.findViewById(R.id.textView_replyName)).getText().toString());
        send("دیدم");
        await(() -> list.getAdapter().getItemCount() == 3);
        // The send stores row 0's id, FIRST, as the reply id and shows the quote inside Ali's
        // card. The bar then closes.
        assertEquals(FIRST, last().getIdMessageReply());
        View reply = row(list, 2);
        assertEquals("مریم کریمی", text(reply, R.id.textView_replyMeName));
        assertEquals("بیمار در اتاق ۱۲ بستری شد", text(reply, R.id.textView_replyMeText));
        assertEquals(View.GONE, chat.findViewById(R.id.relativeLayout_reply).getVisibility());
        // The quote is cleared after one send, so the next message quotes nothing.
        send("پیام بعدی");
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(NO_REPLY, last().getIdMessageReply());

        menu(1, R.id.menu_reply);
        // Cancelling the bar drops the pending quote without sending anything.
        chat.findViewById(R.id.imageView_cancelReply).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.relativeLayout_reply).getVisibility());
        send("بدون ریپلای");
        await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(NO_REPLY, last().getIdMessageReply());
    }

    @Test
    public void editChangesOwnTextOnServerAndRow() throws IOException {
        openChat();
        send("فشار ۱۲");
        await(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 belongs to another member, so its menu hides the edit item. Row 2 is Ali's own,
        // and there the item is visible.
        row(list, 0).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_edit).isVisible());
        assertTrue(menu(2, R.id.menu_edit).getMenu().findItem(R.id.menu_edit).isVisible());
        // Edit loads the current text into the box. The following send replaces that message's
        // text on the server and in row 2 without adding a message, so the count stays 3.
        assertEquals("فشار ۱۲", ((EditText) chat.findViewById(R.id.editText_message)).getText().toString());
        send("فشار ۱۳");
        await(() -> text(row(list, 2), R.id.textView_messageMe).equals("فشار ۱۳"));
        assertEquals("فشار ۱۳", last().getMessageContent());
        assertEquals(3, messages().size());
        // the edit is over: the next send is a new message
        send("پیام تازه");
        await(() -> list.getAdapter().getItemCount() == 4);
        // After the new send, message 2 still holds the edited text, so the edit did not carry
        // over to the next send.
        assertEquals("فشار ۱۳", messages().get(2).getMessageContent());
    }

    @Test
    public void deleteAsksThenRemovesAndUnquotesReplies() throws IOException {
        openChat();
        menu(0, R.id.menu_delete);
        // No closes the dialog without deleting; settle lets pending work run before the counts
        // are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        settle();
        assertEquals(2, messages().size());
        assertEquals(2, list.getAdapter().getItemCount());

        menu(0, R.id.menu_delete);
        // Yes removes row 0 on the server and on screen. The remaining message quoted it, so its
        // reply id falls back to NO_REPLY and its quote line is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, messages().size());
        assertEquals(NO_REPLY, last().getIdMessageReply());
        View left = row(list, 0);
        assertEquals("نوار قلب گرفته شود", text(left, R.id.textView_messageOther));
        assertEquals(View.GONE, shown(left, R.id.textView_replyOtherName));
    }

    @Test
    public void searchFiltersJumpsToTheMessageAndCloses() throws IOException {
        // Twenty messages plus the two seeded ones make 22 rows. The poll adds a 23rd, and the
        // later jump is checked against that full list.
        for (int i = 0; i < 20; i++) api("Chat").InsertChat("1", ALI, "گزارش " + i, "1", NO_REPLY).execute();
        openChat();
        View search = chat.findViewById(R.id.imageView_search);
        EditText box = chat.findViewById(R.id.editText_search);
        // The search icon toggles the box: shown here, hidden on the next click.
        search.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        // Only one message contains the term, so the filtered list has one row.
        box.setText("نوار");
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("نوار قلب گرفته شود", text(row(list, 0), R.id.textView_messageOther));
        // the poll keeps the search and finds a new match
        api("Chat").InsertChat("1", REZA, "نوار قلب دوم طبیعی است", "1", NO_REPLY).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> list.getAdapter().getItemCount() == 2);
        // Closing the search drops the filter and restores all 23 messages.
        search.performClick();
        assertEquals(View.GONE, box.getVisibility());
        await(() -> list.getAdapter().getItemCount() == 23);

        search.performClick();
        box.setText("نوار");
        await(() -> list.getAdapter().getItemCount() == 2);
        // Tapping a filtered row closes the filter and scrolls the full list to that message,
        // position 1. The first visible position is then at most 1, and the bottom row, 22, is out
        // of view.
        row(list, 0).performClick();
        assertEquals(23, list.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !list.isLayoutRequested() && layout.findFirstVisibleItemPosition() <= 1;
        });
        assertTrue(layout.findLastVisibleItemPosition() < 22);
    }

    @Test
    public void nameBarOpensTheProfileAndLeaveCloses() throws IOException {
        openChat();
        TextView name = chat.findViewById(R.id.textView_profile);
        // The bar shows the name the chat list passed in nameGroup.
        assertEquals("حسن رضایی", name.getText().toString());
        name.performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivityChatProfile.class.getName(), profile.getComponent().getClassName());
        // The profile gets the group id as a string, while the chat list passes it to ActivityChat
        // as an int.
        assertEquals("1", profile.getStringExtra("idGroup"));
        assertEquals("4567890123", profile.getStringExtra("codeMelliBimar"));
        // Leave finishes the chat screen.
        chat.findViewById(R.id.textView_leave).performClick();
        assertTrue(chat.isFinishing());
    }

    /** Answers the started picker with a PNG behind a content URI, as the gallery does: the send screen it opens. */
    View pick() {
        // The picker must be the next result-started activity; a pending permission request would
        // come before it and has to be consumed first.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A 60 by 40 red bitmap is compressed to PNG bytes, which the content resolver returns for
        // the URI. Each read gets a fresh stream, so the screen can open it more than once.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the URI as data makes the chat open FragmentSendImage.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return sendScreen();
    }

    View sendScreen() {
        // Waits until the container holds a FragmentSendImage whose view exists. After a recreate
        // both the fragment and its view are new, so callers fetch it again instead of keeping an
        // old view.
        await(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSendImage
                && chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Picks a picture, its type on the spinner, and sends it. */
    void pickAndSend(int type) {
        View sendImage = pick();
        Spinner spinner = sendImage.findViewById(R.id.spinner_imageType);
        // The argument is a spinner position, not a message type: position 2 is stored as type 5.
        spinner.setSelection(type);
        // The looper advances until the spinner has laid out, so the selection is applied before
        // the send.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !spinner.isLayoutRequested();
        });
        sendImage.findViewById(R.id.button_send).performClick();
        // Waits until the fragment has left the container, which follows the send.
        await(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
    }

    @Test
    public void pictureOutlivesTheScreensRecreationAndAnOfflineSendLeavesNoWait() throws IOException {
        openChat();
        // Granting the permission first lets the pick icon start the picker directly.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.findViewById(R.id.imageView_pickImage).performClick();
        pick();
        screen.recreate(); // turned, or restored by the system
        // The controller now holds a new activity, so chat and list are read again.
        chat = screen.get();
        list = chat.findViewById(R.id.recyclerView);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network reads as offline. The send is refused with a toast and leaves no
        // progress dialog showing.
        shadowOf(network).setActiveNetworkInfo(null);
        sendScreen().findViewById(R.id.button_send).performClick();
        assertEquals("اینترنت متصل نیست!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back online, the recreated fragment sends: one image is stored for group 1, and the list
        // reaches 3 rows.
        shadowOf(network).setActiveNetworkInfo(online);
        sendScreen().findViewById(R.id.button_send).performClick();
        await(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
        assertEquals(1, api("Chat").selectImages("1").execute().body().size());
        await(() -> list.getAdapter().getItemCount() == 3);

        // replacing it, offline
        menu(2, R.id.menu_edit);
        View replace = pick();
        shadowOf(network).setActiveNetworkInfo(null);
        ShadowToast.reset();
        replace.findViewById(R.id.button_send).performClick();
        assertEquals("اینترنت متصل نیست!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static int get(String upload) throws IOException {
        // Downloads an uploaded file by name and returns its size in bytes, or 0 for an
        // unsuccessful response. A positive result means the file is on the server;
        // try-with-resources closes the response.
        String url = Config.serverUrl("https://clinic-server.example/DoctorAssistant/Chat/uploads/" + upload);
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().bytes().length : 0;
        }
    }

    @Test
    public void picturesSendShowRotateAndReplace() throws IOException {
        openChat();
        View pick = chat.findViewById(R.id.imageView_pickImage);
        // Without the permission, the first click only requests READ_MEDIA_IMAGES.
        pick.performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(chat).getNextStartedActivityForResult(); // the permission screen, not the picker
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With the permission granted, the second click starts the picker.
        pick.performClick();
        pickAndSend(2);
        List<ImagesProfileModel> images = api("Chat").selectImages("1").execute().body();
        assertEquals(1, images.size());
        // Spinner position 2 was stored as message type 5, and the content holds the uploaded
        // file's name.
        assertEquals(5, images.get(0).getIdMessageType());
        String name = images.get(0).getMessageContent();
        assertTrue(get(name) > 0);
        await(() -> list.getAdapter().getItemCount() == 3);
        ImageView picture = row(list, 2).findViewById(R.id.imageView_pictureMe);
        assertEquals(View.VISIBLE, picture.getVisibility());

        picture.performClick();
        // Tapping the picture starts ActivityShowImage with the file name as imageUrl.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(name, show.getStringExtra("imageUrl"));
        ActivityShowImage viewer = Robolectric.buildActivity(ActivityShowImage.class, show).setup().get();
        ImageView photo = viewer.findViewById(R.id.photoView);
        await(() -> photo.getDrawable() != null);
        assertBelowActionBar(viewer, viewer.findViewById(R.id.imageView_back));
        // Each button turns by 90 degrees: right gives 90, then two lefts give 90 - 90 - 90 = -90.
        viewer.findViewById(R.id.button_rotateRight).performClick();
        assertEquals(90f, photo.getRotation(), 0);
        viewer.findViewById(R.id.button_rotateLeft).performClick();
        viewer.findViewById(R.id.button_rotateLeft).performClick();
        assertEquals(-90f, photo.getRotation(), 0);
        viewer.findViewById(R.id.imageView_back).performClick();
        assertTrue(viewer.isFinishing());

        menu(2, R.id.menu_edit);
        pickAndSend(0);
        // Nothing else was sent, so the last message is the picture. Its new file name differs
        // from the old one and is also downloadable.
        String replaced = last().getMessageContent();
        assertFalse(name.equals(replaced));
        assertTrue(get(replaced) > 0);
    }
}
