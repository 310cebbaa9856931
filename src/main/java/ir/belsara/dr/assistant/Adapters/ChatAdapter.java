/*
 * Shows one chat's messages in a RecyclerView and draws each row as either the user's own card or
 * another member's card, by comparing the message's codeMelli with the one given at construction.
 * Rows hold text (type 1) or a picture (type 3 and up), and may carry a quoted header for the
 * message they reply to, looked up in a full copy of the messages. Tapping a row opens a menu
 * whose choices go to OnItemClickListener. While a search filter is active, a tap instead restores
 * the full list and asks the listener to scroll to that message. The filter rewrites the displayed
 * list in place and sets the isSearch flag that the tap handler reads.
 */
package ir.belsara.dr.assistant.Adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.MessageModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Views.ActivityShowImage;

import java.util.ArrayList;
import java.util.Random;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> implements Filterable {

    Context context;
    ArrayList<MessageModel> arrayMessage;
    /**
     * codeMelli identifies the current user: a message with an equal codeMelli gets the "me" card
     * and the edit menu option.
     */
    String codeMelli,idMessageReply;
    OnItemClickListener listener;
    Dialog dialog;
    EditText editText_message;
    private MediaPlayer mediaPlayer;
    /**
     * Snapshot copied in the constructor. Filtering, reply lookup and search scrolling all read
     * this list, so a message added later only to the displayed list is not searched, quoted or
     * scrolled to.
     */
    ArrayList<MessageModel> arrayMessageAll;
    /**
     * Set true after a non-empty query is filtered and false after an empty one; it decides
     * whether a row tap scrolls or opens the menu.
     */
    Boolean isSearch = false;

    @Override
    public Filter getFilter() {
        return messagesFilter;
    }

    /**
     * Per Android's Filter, performFiltering runs on a worker thread and publishResults on the
     * main thread, so only publishResults touches the adapter's list and calls notify.
     */
    private Filter messagesFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test on the content: the query "Hel"
            // matches "say hello".
            String searchText = charSequence.toString().toLowerCase();
            ArrayList<MessageModel> filteredList = new ArrayList<>();

            // An empty query puts every message back and leaves search mode.
            if (searchText.isEmpty()) {
                isSearch=false;
                filteredList.addAll(arrayMessageAll);
            } else {
                isSearch = true;
                // Filter messages based on the search text
                for (MessageModel message : arrayMessageAll) {
                    if (message.getMessageContent().toLowerCase().contains(searchText)) {
                        filteredList.add(message);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Clear the existing list and add filtered results
            arrayMessage.clear();
            // The displayed list is the same object the caller passed in, so clearing and
            // refilling it also changes the caller's list.
            arrayMessage.addAll((ArrayList<MessageModel>) filterResults.values);
            notifyDataSetChanged();
        }
    };


    public ChatAdapter(Context context, ArrayList<MessageModel> arrayMessage
            , String codeMelli, Dialog dialog, EditText editText_message, String idMessageReply, OnItemClickListener listener) {
        this.context = context;
        this.arrayMessageAll = new ArrayList<>(arrayMessage); // Store all messages
        // Kept by reference, not copied: filtering and the search-scroll reset rewrite this list
        // in place.
        this.arrayMessage = arrayMessage; // Initialize displayed messages
        this.codeMelli = codeMelli;
        this.dialog = dialog;
        this.editText_message = editText_message;
        this.idMessageReply = idMessageReply;
        this.listener = listener;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Each holder carries both card layouts. Holders are recycled between rows of either sender,
     * so binding must show one card and hide the other every time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView_messageOther,cardView_messageMe;
        TextView textView_replyOtherName,textView_replyOtherText, textView_nameOther,
                textView_messageOther,textView_TimeOther,textView_replyMeName,textView_replyMeText,
                textView_nameMe,textView_messageMe,textView_TimeMe;
        ImageButton imageButton_playOther,imageButton_play;
        ImageView imageView_pictureOther,imageView_pictureMe;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView_messageOther = itemView.findViewById(R.id.cardView_messageOther);
            textView_replyOtherName = itemView.findViewById(R.id.textView_replyOtherName);
            textView_replyOtherText = itemView.findViewById(R.id.textView_replyOtherText);
            textView_nameOther = itemView.findViewById(R.id.textView_nameOther);
            textView_messageOther = itemView.findViewById(R.id.textView_messageOther);
            textView_TimeOther = itemView.findViewById(R.id.textView_TimeOther);
            imageButton_playOther = itemView.findViewById(R.id.imageButton_playOther);
            imageView_pictureOther = itemView.findViewById(R.id.imageView_pictureOther);
            cardView_messageMe = itemView.findViewById(R.id.cardView_messageMe);
            textView_nameMe = itemView.findViewById(R.id.textView_nameMe);
            textView_replyMeName = itemView.findViewById(R.id.textView_replyMeName);
            textView_replyMeText = itemView.findViewById(R.id.textView_replyMeText);
            textView_messageMe = itemView.findViewById(R.id.textView_messageMe);
            textView_TimeMe = itemView.findViewById(R.id.textView_TimeMe);
            imageButton_play = itemView.findViewById(R.id.imageButton_play);
            imageView_pictureMe = itemView.findViewById(R.id.imageView_pictureMe);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_message, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MessageModel message = arrayMessage.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearch){ //scroll kardan be item movrde nazar dar recyclerview
                    scrollToPosition(message);
                }else {
                    // The position captured at bind time is passed on unchanged to the delete
                    // callback.
                    showMenu(v, message, position);
                }
            }
        });

        //message me
        if (message.getCodeMelli().equals(codeMelli)) {
            // showMeCard first sets every optional view to GONE, so a recycled holder never keeps
            // the reply header, text or picture of its previous row. The setters below then
            // re-show only what this message uses.
            showMeCard(holder);
            // Any reply id other than this fixed marker string shows the quoted header.
            if (!message.getIdMessageReply().equals("0000-00-00 00:00:00")) {
                setMessageReply(holder.textView_replyMeName,holder.textView_replyMeText, message.getIdMessageReply());
            }
            // Type 1 is text, 3 and up (the picture types of FragmentSendImage's spinner) are
            // pictures; type 2 binds nothing, leaving only the name on the card.
            if (message.getIdMessageType() == 1) {
                setMessageText(holder.textView_nameMe,holder.textView_messageMe, message,holder.textView_TimeMe);
            } else if (message.getIdMessageType() == 2) {

            } else if (message.getIdMessageType() >= 3) {
                setPictureMessage(holder.textView_nameMe,holder.imageView_pictureMe, message);
            }
        }

        //message other
        if (!message.getCodeMelli().equals(codeMelli)) {
            // Mirrors the branch above. The two conditions are exact opposites, so exactly one
            // card is set up per row.
            showOtherCard(holder);
            if (!message.getIdMessageReply().equals("0000-00-00 00:00:00")) {
                setMessageReply(holder.textView_replyOtherName,holder.textView_replyOtherText,message.getIdMessageReply());
            }
            if (message.getIdMessageType() == 1) {
                setMessageText(holder.textView_nameOther,holder.textView_messageOther, message,holder.textView_TimeOther);
            } else if (message.getIdMessageType() == 2) {

            } else if (message.getIdMessageType() >= 3) {
                setPictureMessage(holder.textView_nameOther,holder.imageView_pictureOther, message);
            }
        }
    }

    /**
     * Leaves the filtered view by refilling the displayed list with all messages, then finds the
     * tapped message by id in the full list and passes that index to the listener. For example, if
     * the only search result is at index 12 of all messages, the call is onSearchToScroll(12).
     * isSearch is not reset here.
     */
    private void scrollToPosition(MessageModel message) {
        // Reset arrayMessage to display all messages
        arrayMessage.clear();
        arrayMessage.addAll(arrayMessageAll);
        notifyDataSetChanged();

        // Iterate through arrayMessageAll to find the matching message
        for (int i = 0; i < arrayMessageAll.size(); i++) {
            // Only the first message with a matching id is used; if none matches, no scroll
            // callback is made.
            if (arrayMessageAll.get(i).getId().equals(message.getId())) {
                // Call a method to handle scrolling to position
                listener.onSearchToScroll(i);
                break;
            }
        }
    }

    private void showMenu(View v,MessageModel message,int position) {
        PopupMenu popupMenu=new PopupMenu(context,v);
        popupMenu.getMenuInflater().inflate(R.menu.chat_menu,popupMenu.getMenu());
        // The edit item is shown only for the user's own messages.
        if (!message.getCodeMelli().equals(codeMelli)){ //age peygham az khodish nabod gozine virayesh nabasad
            popupMenu.getMenu().findItem(R.id.menu_edit).setVisible(false);
        }else{
            popupMenu.getMenu().findItem(R.id.menu_edit).setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by their displayed title text, so these strings must equal
                // the titles in the chat menu resource. A title that matches none of them returns
                // false.
                if (item.getTitle().equals("حذف")){
                  listener.onItemDeleteClick(message.getId(), position);
                    return true;
                } else if (item.getTitle().equals("ریپلای")) {
                    // Passes the sender's full name and the raw content to the listener; for a
                    // picture message the content is its stored file name.
                    replyMessage(message.getId(), message.getFname()+" "+message.getLname(), message.getMessageContent());
                    return true;
                }else if (item.getTitle().equals("ویرایش")) {
                    // Text is edited through onItemEditMessageClick and pictures through
                    // onItemEditImageClick with the file name. Type 2 does nothing but still
                    // consumes the click.
                    if (message.getIdMessageType()==1){//for text
                    editMessage(message.getId(), message.getFname()+" "+message.getLname(), message.getMessageContent());
                    }else if (message.getIdMessageType()>=3){//for image
                        listener.onItemEditImageClick(message.getId(), message.getMessageContent());
                    }
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private int[] createWaveform() {
        Random random = new Random(System.currentTimeMillis());
        int[] waveformValues = new int[50]; // Assuming you want 50 data points

        for (int i = 0; i < 50; i++) {
            int amplitude = random.nextInt(50) + 5; // Random amplitude between 5 and 54
            waveformValues[i] = amplitude;
        }

        return waveformValues ;
    }

    /**
     * Fills the quoted reply header with the replied-to sender and text; both stay empty if that
     * message is not in the chat.
     */
    private void setMessageReply(TextView textView_replyName,TextView textView_replyText, String replyId) {
        // Both lookups scan arrayMessageAll from the start, so every bound reply costs two passes
        // over all messages.
        String messageName = checkMessageNameReply(replyId);
        String messageText = checkMessageReply(replyId);
        textView_replyName.setVisibility(View.VISIBLE);
        textView_replyText.setVisibility(View.VISIBLE);
        textView_replyName.setText(messageName);
        textView_replyText.setText(messageText);
    }

    /**
     * Searches all messages, not only the displayed ones, so during filtering a reply to a
     * filtered-out message still shows its text.
     */
    private String checkMessageReply(String replyId) {
        String kalame = "";
        for (int i = 0; i < arrayMessageAll.size(); i++) {
            String id = arrayMessageAll.get(i).getId();
            if (replyId.equals(id)) {
                kalame = arrayMessageAll.get(i).getMessageContent();
                break;
            }
        }
        return kalame;
    }

    /**
     * Returns the first matching message's first and last name joined by a space, or "" when no id
     * matches.
     */
    private String checkMessageNameReply(String replyId) {
        String kalame = "";
        for (int i = 0; i < arrayMessageAll.size(); i++) {
            String id = arrayMessageAll.get(i).getId();
            if (replyId.equals(id)) {
                kalame = arrayMessageAll.get(i).getFname() + " " + arrayMessageAll.get(i).getLname();
                break;
            }
        }
        return kalame;
    }

    private void replyMessage(String id, String name, String message) {
        listener.onItemReplyClick(id, name, message);
    }

    private void editMessage(String id, String name, String message) {
        listener.onItemEditMessageClick(id, name, message);
    }

    private void setMessageText(TextView textView_name,TextView textView_message, MessageModel message, TextView textView_time) {
        textView_name.setText(message.getFname() + " " + message.getLname());
        textView_message.setVisibility(View.VISIBLE);
        textView_time.setVisibility(View.VISIBLE);
        textView_message.setText(message.getMessageContent());
        // The time field shows the message id.
        textView_time.setText(message.getId());
    }

    private void setPictureMessage(TextView textView_name,ImageView imageView_picture, MessageModel message) {
        textView_name.setText(message.getFname() + " " + message.getLname());
        imageView_picture.setVisibility(View.VISIBLE);
        // The image address is the uploads base path with the message content (the file name)
        // appended, passed through Config.serverUrl.
        Glide.with(context)
                .load(Config.serverUrl("https://chat-host.example/DoctorAssistant/Chat/uploads/"+message.getMessageContent()))
                .into(imageView_picture);
        imageView_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShowImage.class);
                // The viewer receives only the file name, not the full address.
                intent.putExtra("imageUrl", message.getMessageContent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Need for calling from adapter
                context.startActivity(intent);
            }
        });
    }
    /**
     * Shows the own-message card with only the name visible and hides the other card; content
     * views are turned on later by the setters.
     */
    private void showMeCard(MyViewHolder holder) {
        holder.cardView_messageMe.setVisibility(View.VISIBLE);
        holder.textView_nameMe.setVisibility(View.VISIBLE);
        holder.textView_replyMeName.setVisibility(View.GONE);
        holder.textView_replyMeText.setVisibility(View.GONE);
        holder.textView_messageMe.setVisibility(View.GONE);
        holder.textView_TimeMe.setVisibility(View.GONE);
        holder.imageButton_play.setVisibility(View.GONE);
        holder.imageView_pictureMe.setVisibility(View.GONE);

        holder.cardView_messageOther.setVisibility(View.GONE);
        holder.textView_nameOther.setVisibility(View.GONE);
        holder.textView_replyOtherName.setVisibility(View.GONE);
        holder.textView_replyOtherText.setVisibility(View.GONE);
        holder.textView_messageOther.setVisibility(View.GONE);
        holder.imageButton_playOther.setVisibility(View.GONE);
        holder.imageView_pictureOther.setVisibility(View.GONE);
    }

    private void showOtherCard(MyViewHolder holder){

        holder.cardView_messageMe.setVisibility(View.GONE);
        holder.textView_nameMe.setVisibility(View.GONE);
        holder.textView_replyMeName.setVisibility(View.GONE);
        holder.textView_replyMeText.setVisibility(View.GONE);
        holder.textView_messageMe.setVisibility(View.GONE);
        holder.textView_TimeMe.setVisibility(View.GONE);
        holder.imageButton_play.setVisibility(View.GONE);
        holder.imageView_pictureMe.setVisibility(View.GONE);

        holder.cardView_messageOther.setVisibility(View.VISIBLE);
        holder.textView_nameOther.setVisibility(View.VISIBLE);
        holder.textView_replyOtherName.setVisibility(View.GONE);
        holder.textView_replyOtherText.setVisibility(View.GONE);
        holder.textView_messageOther.setVisibility(View.GONE);
        holder.textView_TimeOther.setVisibility(View.GONE);
        holder.imageButton_playOther.setVisibility(View.GONE);
        holder.imageView_pictureOther.setVisibility(View.GONE);
    }

    /**
     * Implemented by the chat screen. Delete positions are indices in the displayed list, while
     * onSearchToScroll receives an index in the full list.
     */
    public interface OnItemClickListener {
        void onItemReplyClick(String id, String name, String message);
        void onItemEditMessageClick(String id, String name, String message);
        void onItemEditImageClick(String id, String imgName);
        void onSearchToScroll(int item);
        void onItemDeleteClick(String id, int position);
    }

    @Override
    public int getItemCount() {
        // Counts only the displayed messages, which may be filtered.
        return arrayMessage.size();
    }

    // the chat replaces its adapter with each new list: the replaced one frees its player
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mediaPlayer.release();
    }
}
