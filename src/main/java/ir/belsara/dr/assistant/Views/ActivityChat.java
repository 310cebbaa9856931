/*
 * Runs one group's chat screen. It reads the signed-in user from shared preferences and the group
 * from the intent extras, then polls the server for the group's messages every five seconds while
 * the screen is resumed, rebuilding the list only when the message count changes. Sending,
 * editing, deleting and replying go through IRetrofit calls, and the fields idMessage and
 * idMessageReply decide what the send button does. Images come from the system picker and are
 * handed to FragmentSendImage along with the live adapter, list and ids. ChatAdapter calls back
 * into this activity through OnItemClickListener for delete, reply, edit and search scrolling.
 */
package ir.belsara.dr.assistant.Views;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Adapters.ChatAdapter;
import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.AudioRecorder;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.Permissions;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.MessageModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's OnItemClickListener: setupRecycler passes this activity as the last
 * ChatAdapter constructor argument, so row actions come back to the onItem... methods below.
 */
public class ActivityChat extends AppCompatActivity implements ChatAdapter.OnItemClickListener{

    TextView textView_profile, textView_replyName, textView_replyText, textView_leave;
    ImageView imageView_search, imageView_pickImage, imageView_cancelReply;
    EditText editText_search;
    ImageView imageView_send;
    String audioPath;
    /**
     * Request code for picking an image to send as a new message; onActivityResult matches it and
     * builds FragmentSendImage with id "0". Editing an image uses the literal 313 instead.
     */
    public static final int STORAGE_REQUEST_CODE = 312;
    public static final int RECORDING_REQUEST_CODE = 231;
    private AudioRecorder audioRecorder;
    private Uri imageUri;
    private File recordFile;
    /**
     * idMessage is "0" when the next send is a new message and holds a message id while editing
     * one; idMessageReply is "0000-00-00 00:00:00" when no reply is chosen and otherwise the id
     * from onItemReplyClick.
     */
    String nameGroup, idGroup, naghshId, codeMelli, codeMelliBimar, idMessageReply, idMessage, imageUrlForEdit;
    Runnable runnable;
    RelativeLayout relativeLayout_reply;
    RecyclerView recyclerView;
    ChatAdapter adapter;
    UserModel userModel;
    EditText editText_message;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    Permissions permissions;
    MediaRecorder mediaRecorder;
    Handler handler;
    /**
     * Shared with the adapter and FragmentSendImage; the poll refills it with clear and addAll, so
     * the same list object stays referenced everywhere.
     */
    ArrayList<MessageModel> arrayChats = new ArrayList<>();
    ArrayList<IRetrofit.Token> arrayTokens = new ArrayList<>();
    Boolean isSearching = false;
    /**
     * Stays null until showDeleteDialog first runs; setupRecycler hands the adapter whatever value
     * it holds at that moment.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so the polling runnable and the view updates it triggers run
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Both markers start in their "nothing selected" state, so the first tap on send posts a
        // plain new message.
        idMessageReply = "0000-00-00 00:00:00";
        idMessage = "0";
        setContentView(R.layout.activity_chat);
        init();
    }

    private void init() {
        // The user is parsed from the JSON stored under user_info; codeMelli identifies this user
        // in InsertChat, SelectMessages and the adapter.
        codeMelli = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class).getCodeMelli();
        naghshId = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class).getNaghshId();
        userModel = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class);
        Bundle extras = getIntent().getExtras();
        // The group id arrives as an int extra and is kept as text for the requests; a missing
        // extra gives "0", and an extra of 42 gives "42".
        idGroup = String.valueOf(extras.getInt("idGroup", 0));
        nameGroup = extras.getString("nameGroup", "");
        codeMelliBimar = extras.getString("codeMelliBimar", "");
        arrayChats.clear();
        iRetrofit = RetrofitClient.getRetrofit("https://chat-server.example/DoctorAssistant/Chat/").create(IRetrofit.class);
        // Not cancelable by touch or back, so it blocks the screen until deleteMessage's callback
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        textView_profile = findViewById(R.id.textView_profile);
        textView_leave = findViewById(R.id.textView_leave);
        imageView_search = findViewById(R.id.imageView_search);
        editText_search = findViewById(R.id.editText_search);
        textView_profile.setVisibility(View.VISIBLE);
        textView_leave.setVisibility(View.VISIBLE);
        editText_message = findViewById(R.id.editText_message);
        imageView_send = findViewById(R.id.imageView_send);
        imageView_pickImage = findViewById(R.id.imageView_pickImage);
        relativeLayout_reply = findViewById(R.id.relativeLayout_reply);
        imageView_cancelReply = findViewById(R.id.imageView_cancelReply);
        textView_replyName = findViewById(R.id.textView_replyName);
        textView_replyText = findViewById(R.id.textView_replyText);
        recyclerView = findViewById(R.id.recyclerView);
        permissions = new Permissions();
        textView_profile.setText(nameGroup);

        // Only creates the AudioRecorder instance.
        setupRecordingView();

        // polls the server for new messages every 5 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                getChatMessages();
                handler.postDelayed(this, 5000);
            }
        };
        // The first fetch runs as soon as the main thread is free; the runnable then reschedules
        // itself.
        startUpdate();

        click();
        // Builds the adapter on the list as it is now (empty until a poll fills it), which the
        // search and send listeners use later.
        setupRecycler();
    }

    /**
     * Posts the runnable at once rather than after a delay, so a fetch follows immediately each
     * time this is called.
     */
    private void startUpdate() {
        handler.post(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopUpdate();
    }

    private void stopUpdate() {
        // Drops any pending post of the runnable, which ends the self-rescheduling chain; a
        // request already in flight still delivers its callback.
        handler.removeCallbacks(runnable);
    }

    /**
     * Wires every view listener once; they read the shared fields at click time, not at wiring
     * time.
     */
    private void click() {
        imageView_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.isConnected()) {
                    String message = editText_message.getText().toString().trim();
                    if (message.equals("")) {
                        Config.myToastShort("محتوای متن ارسالی نمیتواند خالی باشد");
                    } else {
                        // idMessage decides the mode: "0" posts a new message, any other value
                        // saves an edit of that message.
                        if (idMessage.equals("0")) {
                            sendMessage(message);
                        } else {
                            editMessage(message);
                        }
                    }
                } else {
                    Config.myToastShort("اینترنت متصل نیست!");
                }
            }
        });

        imageView_pickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkImagePermission(STORAGE_REQUEST_CODE);
            }
        });

        // Toggles between the title and the search field. Closing clears the query and filters
        // with "" so the full list shows again, and the icon spins 0 to 360 degrees over 500 ms
        // either way.
        imageView_search.setOnClickListener(view -> {
            if (isSearching) {
                imageView_search.setImageResource(R.drawable.ic_search);
                TransitionManager.beginDelayedTransition((ViewGroup) editText_search.getParent());
                editText_search.setVisibility(View.GONE);
                textView_profile.setVisibility(View.VISIBLE);
                editText_search.setText("");
                adapter.getFilter().filter("");
            } else {
                imageView_search.setImageResource(R.drawable.ic_close);
                TransitionManager.beginDelayedTransition((ViewGroup) editText_search.getParent());
                editText_search.setVisibility(View.VISIBLE);
                textView_profile.setVisibility(View.GONE);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView_search, "rotation", 0f, 360f);
            animator.setDuration(500);
            animator.start();
            isSearching = !isSearching;
        });

        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on each keystroke, so the list always matches the current query.
                String text = editText_search.getText().toString();
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        imageView_cancelReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_replyName.setText("");
                textView_replyText.setText("");
                relativeLayout_reply.setVisibility(View.GONE);
                // Cancelling ends the reply or the edit, so the next send is a new plain message.
                idMessageReply = "0000-00-00 00:00:00";
                idMessage = "0";
                editText_message.setText("");
            }
        });

        // Only closes the screen; no request is sent to the server.
        textView_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textView_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the group profile, passing the group id as text and the patient code read
                // from the extras.
                Intent intent = new Intent(ActivityChat.this, ActivityChatProfile.class);
                intent.putExtra("idGroup", idGroup);
                intent.putExtra("codeMelliBimar", codeMelliBimar);
                startActivity(intent);
            }
        });
    }

    private void leftGroup() {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.deleteChataccess(idGroup, codeMelli).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        Intent intent = new Intent();
                        intent.putExtra("leave_reason", idGroup);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    /**
     * Sends the new text for idMessage. A successful edit is written into the row directly because
     * the poll only rebuilds when the count changes, and an edit leaves the count the same.
     */
    private void editMessage(final String message) {
        iRetrofit.editMessage(idMessage, message).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only an edit the server accepted changes the local copy; a refused one stays in
                // edit mode.
                if (response.isSuccessful()) {
                    // The row is looked up by id at response time because a poll may have rebuilt
                    // the list while the request was running.
                    int pos = findPosition();
                    if (pos >= 0) {
                        arrayChats.get(pos).setMessageContent(message);
                        adapter.notifyItemChanged(pos);
                    }
                    // Leaving edit mode here sends the next tap to sendMessage again.
                    idMessage = "0";
                    editText_message.setText("");
                    textView_replyName.setText("");
                    textView_replyText.setText("");
                    relativeLayout_reply.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Config.myToastShort("مشکلی وجود دارد");
            }
        });
    }

    /**
     * Linear scan that returns the first row whose id equals idMessage.
     */
    private int findPosition() {
        for (int i = 0; i < arrayChats.size(); i++) {
            if (idMessage.equals(arrayChats.get(i).getId())) {
                return i;
            }
        }
        // -1: the message is not in the list (a poll replaced it), so no row is changed locally.
        return -1;
    }

    /**
     * Posts a new message to the group, carrying idMessageReply so the server can link it as a
     * reply; with the placeholder value it is a plain message.
     */
    private void sendMessage(final String message) {
        if (Config.isConnected()) {
            iRetrofit.InsertChat(idGroup, codeMelli, message, "1", idMessageReply).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // The server's list now has one more message, so fetching it shows the
                        // new one with the id the server gave it.
                        getChatMessages();
                        // The reply target and the bar are cleared only on success, so after a
                        // failure the user can tap send again with the same reply.
                        idMessageReply = "0000-00-00 00:00:00";
                        editText_message.setText("");
                        textView_replyName.setText("");
                        textView_replyText.setText("");
                        relativeLayout_reply.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });

        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    /**
     * The picker opens only when storage permission is already granted. Otherwise Android 13 and
     * later ask for READ_MEDIA_IMAGES and older versions go through Permissions.requestStorage,
     * and nothing here opens the picker once the request is granted.
     */
    private void checkImagePermission(int code) {
        try {
            boolean isImagePermissionGranted = permissions.isStorageOk(this);
            if (isImagePermissionGranted) {
                openImageChooser(code);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                } else {
                    permissions.requestStorage(this);
                }
            }
        } catch (Exception e) {
            // Any exception while checking permission is shown to this user, prefixed with the
            // error label; it is not posted into the group.
            Config.myToastShort("خطا:\n" + e.getMessage());
        }
    }

    /**
     * The request code carries the mode to onActivityResult: 312 for a new image, 313 for
     * replacing an edited image.
     */
    private void openImageChooser(int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Config.myToastShort("خطا:\n" + e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A new image goes to FragmentSendImage with id "0" and the current reply target; the
            // picked URI travels as a string argument.
            if (requestCode == STORAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
                imageUri = data.getData();
                Bundle arguments = new Bundle();
                arguments.putString("imageUri", imageUri.toString());
                FragmentSendImage fragment = new FragmentSendImage("0", iRetrofit, adapter, recyclerView, arrayChats, userModel, idGroup, idMessageReply);
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }else if (requestCode == 313 && resultCode == RESULT_OK && data != null && data.getData() != null){
                imageUri = data.getData();
                Bundle arguments = new Bundle();
                arguments.putString("imageUri", imageUri.toString());
                FragmentSendImage fragment = new FragmentSendImage(idMessage, iRetrofit, adapter, recyclerView, arrayChats, userModel, idGroup, idMessageReply);
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        } catch (Exception e) {
            Config.myToastShort("خطا:\n" + e.getMessage());
        }
    }


    /**
     * Asks for confirmation before deleting. Yes deletes by id and closes the dialog, and No only
     * closes it; the dialog is kept in the field that setupRecycler passes on.
     */
    public void showDeleteDialog(String idMessage, int position) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_delete_message);

        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);

        textViewMessage.setText("آیا مطمئن به حذف آیتم هستید؟");

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(idMessage);
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Deletes on the server, then removes the row locally so it disappears without waiting for the
     * next poll.
     */
    private void deleteMessage(String idMessage) {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.deleteMessage(idMessage).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        Config.myToastShort("با موفقیت حذف شد");
                        deleteReplyMessages(idMessage);
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    /**
     * A poll may have replaced the list since delete was tapped, so the row is found by its id. It
     * is removed first, and the loop then scans only the remaining messages.
     */
    private void deleteReplyMessages(String idMessage) {
        // Stops after the first match, so the index shift caused by remove cannot skip or repeat a
        // row.
        for (int i = 0; i < arrayChats.size(); i++) {
            if (arrayChats.get(i).getId().equals(idMessage)) {
                arrayChats.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        // replies to the deleted message lose their reference
        for (int i = 0; i < arrayChats.size(); i++) {
            // Setting the placeholder gives these replies the same value a message with no reply
            // target has.
            if (arrayChats.get(i).getIdMessageReply().equals(idMessage)) {
                arrayChats.get(i).setIdMessageReply("0000-00-00 00:00:00");
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void setupRecordingView() {
        audioRecorder = new AudioRecorder();
    }

    private void stopRecording(boolean deleteFile) {
        audioRecorder.stop();
        if (recordFile != null && deleteFile) {
            recordFile.delete();
        }
    }

    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Each poll fetches the whole list. Only the size is compared: 10 rows locally and 11 on the
     * server triggers a rebuild, while 10 and 10 keeps the current list even if contents differ.
     */
    void getChatMessages() {
        if (Config.isConnected()) {
            iRetrofit.SelectMessages(idGroup, codeMelli).enqueue(new Callback<List<MessageModel>>() {
                @Override
                public void onResponse(Call<List<MessageModel>> call, Response<List<MessageModel>> response) {
                    if (response.isSuccessful()) {
                        if (arrayChats.size() != response.body().size()) {
                            arrayChats.clear();
                            arrayChats.addAll(response.body());
                            // A new adapter is built from the refilled list, and the current
                            // search text is filtered again so an open search survives the
                            // rebuild.
                            setupRecycler();
                            adapter.getFilter().filter(editText_search.getText());
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<MessageModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void getTokens() {
        if (!Config.isConnected()) {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    void sendNotif(String title, String name, String content) {
    }

    /**
     * Builds the adapter and a bottom-stacked layout that scrolls to the last index, so the newest
     * message shows at the bottom after every rebuild.
     */
    void setupRecycler() {
        // The adapter keeps a copy of the list it is built with for its filter, so the poll builds
        // it again for each new list. dialog and idMessageReply are passed as they are at this
        // moment.
        adapter = new ChatAdapter(Application.getContext(), arrayChats, codeMelli, dialog, editText_message, idMessageReply, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.scrollToPosition(arrayChats.size() - 1);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(arrayChats.size() - 1);
    }

    @Override
    public void onItemDeleteClick(String idMessage, int position) {
        // The position is passed on; the row is later found by id in deleteReplyMessages.
        showDeleteDialog(idMessage, position);
    }

    @Override
    public void onItemReplyClick(String idMessageReply, String name, String message) {
        relativeLayout_reply.setVisibility(View.VISIBLE);
        textView_replyName.setText(name);
        textView_replyText.setText(message);
        // The reply target is kept until a send succeeds or the reply is cancelled; sendMessage
        // reads it at send time.
        this.idMessageReply = idMessageReply;
    }

    @Override
    public void onItemEditMessageClick(String id, String name, String message) {
        this.idMessage = id;
        relativeLayout_reply.setVisibility(View.VISIBLE);
        editText_message.setText(message);
        textView_replyName.setText(name);
        textView_replyText.setText(message);
    }

    @Override
    public void onItemEditImageClick(String idMessage, String imageUrl) {
        // Stores the message id for onActivityResult and goes through the permission check with
        // 313, which later routes the picked image to the edit branch.
        imageUrlForEdit = imageUrl;
        this.idMessage = idMessage;
        checkImagePermission(313);
    }

    @Override
    public void onSearchToScroll(int position) {
        // The adapter supplies the position of a search match, and the list jumps to it without
        // animating.
        recyclerView.scrollToPosition(position);
    }
}
