/*
 * Previews an image the user picked, lets them choose its type, and sends it into a chat. It goes
 * either as a new message or as a replacement for the image of an existing message. The chat's
 * Retrofit service, adapter, list, user and group arrive through the constructor or, after
 * recreation, from the ActivityChat host, while the image URI comes from the "imageUri" argument.
 * onCreateView shrinks the image to JPEG bytes at once, and the send button calls
 * uploadImageToServer when idEdit is "0" and editImage otherwise. Both paths remove the fragment
 * on success and keep it open on an error or failure.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import ir.belsara.dr.assistant.Adapters.ChatAdapter;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.MessageModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSendImage extends Fragment {

    /**
     * Either "0" for a new message or the id of the message whose image is replaced; it is the
     * only value restored from the saved state.
     */
    String idEdit;
    IRetrofit iRetrofit;
    ChatAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<MessageModel> arrayChats;
    UserModel userModel;
    String idGroup = "1";
    /**
     * Sent with a new image; each spinner selection sets it to the position plus 3, and it stays
     * "1" until the first selection.
     */
    String idMessageType = "1";
    /**
     * "0" appears to mean no reply target.
     */
    String idMessageReply = "0";
    /**
     * JPEG bytes made once in onCreateView and reused by every send attempt.
     */
    byte[] imageBytes;
    Uri imageUri;
    ProgressDialog progressDialog;


    ImageView imageView_back;
    PhotoView photoView;
    Spinner spinner_imageType;
    Button button_send;

    /**
     * Used when the chat opens this screen; the caller must also set arguments with an "imageUri"
     * value, because decreaseImage reads that URI.
     */
    public FragmentSendImage(String idEdit, IRetrofit iRetrofit, ChatAdapter adapter, RecyclerView recyclerView, ArrayList<MessageModel> arrayChats, UserModel userModel, String idGroup, String idMessageReply) {
        this.idEdit = idEdit;
        this.iRetrofit = iRetrofit;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.arrayChats = arrayChats;
        this.userModel = userModel;
        this.idGroup = idGroup;
        this.idMessageReply = idMessageReply;
    }

    // the system recreates the fragment (a turn, a restore) through this one: onCreateView then
    // takes the chat's state from the host and the edited message's id from the saved state
    public FragmentSendImage() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only idEdit is saved; onCreateView re-reads every other value from the host on restore.
        outState.putString("idEdit", idEdit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_send_image, container, false);

        if (savedInstanceState != null) {
            // On restore the host must be ActivityChat, whose fields supply what the constructor
            // arguments held.
            ActivityChat chat = (ActivityChat) getActivity();
            idEdit = savedInstanceState.getString("idEdit");
            iRetrofit = chat.iRetrofit;
            adapter = chat.adapter;
            recyclerView = chat.recyclerView;
            arrayChats = chat.arrayChats;
            userModel = chat.userModel;
            idGroup = chat.idGroup;
            idMessageReply = chat.idMessageReply;
        }

        imageView_back = view.findViewById(R.id.imageView_back);
        photoView = view.findViewById(R.id.photoView);
        spinner_imageType = view.findViewById(R.id.spinner_imageType);
        button_send = view.findViewById(R.id.button_send);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        Bundle bundle = getArguments();

        // Without arguments or an "imageUri" value, the preview stays empty and decreaseImage
        // below gets a null URI.
        if (bundle != null) {
            String imageUriString = bundle.getString("imageUri");
            if (imageUriString != null) {
                imageUri = Uri.parse(imageUriString);

                photoView.setImageURI(imageUri);

            }
        }

        setupSpinnerImageType();

        // Runs on the main thread before any send, so the bytes are ready when the button is
        // pressed.
        imageBytes = decreaseImage();

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal is not added to the back stack, so this simply closes the preview.
                getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentSendImage.this).commit();
            }
        });

        button_send.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Shown before branching; each path dismisses it in both callbacks and in its
                // offline branch.
                progressDialog.show();
                try {
                    if (idEdit.equals("0")) {
                        uploadImageToServer(idGroup);
                    } else {
                        editImage();
                    }
                } catch (IOException e) {
                    // The code inside neither send method throws IOException; this wrapping only
                    // satisfies their throws clause.
                    throw new RuntimeException(e);
                }
            }
        });


        //SetOnItemSelectedListener of the image type spinner
        spinner_imageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the list position to a type id: position 0 gives "3" and position 4 gives
                // "7".
                idMessageType = String.valueOf((position + 3));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    private void setupSpinnerImageType() {
        // Five entries, so ids 3 to 7 are possible; the order of this array decides which id each
        // label sends.
        String[] tabNames = {"همه", "عکس معمولی", "رادیولوژی", "رادیولوژی", "رادیولوژی"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, tabNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_imageType.setAdapter(adapter);
    }

    /**
     * Decodes the picked image at reduced size and re-encodes it as JPEG at quality 80, returning
     * the encoded bytes.
     */
    private byte[] decreaseImage() {
        InputStream inputStream = null;
        try {
            inputStream = getContext().getContentResolver().
                    openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds a sample size down to a power of two, so 3 acts as 2. A 4000x3000
        // photo therefore decodes at 2000x1500, a quarter of the pixels.
        options.inSampleSize = 3;
        // decodeStream returns null for unreadable data, which then throws at compress.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            // Closed right after decoding; a close failure is only logged, since the bitmap is
            // already in memory.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        return baos.toByteArray();
    }

    private void uploadImageToServer(String idGroup) throws IOException {

        if (Config.isConnected()) {

            // The name joins the sender's codeMelli and the current time in milliseconds, so one
            // user's sends get different names unless two fall in the same millisecond.
            String imageName = userModel.getCodeMelli() + "_" + System.currentTimeMillis() + ".png";

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageBytes);

            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", imageName, requestFile);

            // InsertVoice is given the group, the sender's codeMelli, the chosen type id and the
            // file part.
            iRetrofit.InsertVoice(idGroup, userModel.getCodeMelli(), idMessageType, body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Dismissed first, so the dialog closes whatever the status.
                            progressDialog.dismiss();
                            if (response.isSuccessful()) {
                                // The chat fetches its list again once the server accepts the
                                // picture, so it shows with the server's id and type.
                                ((ActivityChat) getActivity()).getChatMessages();

                                // Removed only on success; an error status or a failure keeps the
                                // preview open so send can be pressed again.
                                getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentSendImage.this).commit();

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
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست!");
        }
    }

    /**
     * Replaces the file of message idEdit on the server, then patches the local list in place
     * instead of fetching the chat again.
     */
    private void editImage() throws IOException {

        if (Config.isConnected()) {
            // A fresh name is built as in uploadImageToServer, and the callback stores it as the
            // row's new content, so the list shows the name made here.
            String imageName = userModel.getCodeMelli() + "_" + System.currentTimeMillis() + ".png";

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageBytes);

            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", imageName, requestFile);

            // Only the id and the file are sent; the type chosen in the spinner is not part of
            // this request.
            iRetrofit.editImage(idEdit, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // if no id matches (-1), no row is changed.
                        int pos = findPosition();
                        if (pos >= 0) {
                            // Updates the model and redraws only that row.
                            arrayChats.get(pos).setMessageContent(imageName);
                            adapter.notifyItemChanged(pos);
                        }

                        getActivity().getSupportFragmentManager().beginTransaction().remove(FragmentSendImage.this).commit();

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
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست!");
        }
    }

    /**
     * Scans arrayChats for the first message whose id equals idEdit; e.g. with ids "5" and "9" and
     * idEdit "9" it returns 1.
     */
    private int findPosition() {
        for (int i = 0; i < arrayChats.size(); i++) {
            if (idEdit.equals(arrayChats.get(i).getId())) {
                return i;
            }
        }
        // -1: the message is not in the list.
        return -1;
    }
}
