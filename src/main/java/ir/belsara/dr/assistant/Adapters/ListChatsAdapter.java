/*
 * Lists chats with their name, unread count, last message and its date, and filters them by chat
 * name. The filter reads a copy taken in the constructor and rewrites the caller's list in place,
 * and rows are always bound from that list. Tapping a row sends the chat's group id, name and
 * codeMelliBimar to OnItemClickListener.
 */
package ir.belsara.dr.assistant.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.belsara.dr.assistant.Models.ListAllChatsModel;
import ir.belsara.dr.assistant.R;

import java.util.ArrayList;

public class ListChatsAdapter extends RecyclerView.Adapter<ListChatsAdapter.MyViewHolder> implements Filterable {

    Context context;
    ArrayList<ListAllChatsModel> listAllChatsModels;
    OnItemClickListener listener;
    /**
     * Unfiltered snapshot taken at construction; every search starts from it, so clearing the
     * query restores exactly these chats.
     */
    ArrayList<ListAllChatsModel> listAllChatsModelsAll;

    @Override
    public Filter getFilter() {
        return chatsFilter;
    }

    private Filter chatsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The test is a case-insensitive substring match on the chat name: "team" matches
            // "Cardiology Team".
            String searchText = charSequence.toString().toLowerCase();
            ArrayList<ListAllChatsModel> filteredList = new ArrayList<>();

            if (searchText.isEmpty()) {
                filteredList.addAll(listAllChatsModelsAll);
            } else {
                // Filter chats by name based on the search text
                for (ListAllChatsModel chat : listAllChatsModelsAll) {
                    if (chat.getChatName().toLowerCase().contains(searchText)) {
                        filteredList.add(chat);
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
            listAllChatsModels.clear();
            // Refills the list the caller passed in, so the caller sees the filtered contents too.
            listAllChatsModels.addAll((ArrayList<ListAllChatsModel>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    public ListChatsAdapter(Context context, ArrayList<ListAllChatsModel> listAllChatsModels, OnItemClickListener listener) {
        this.context = context;
        this.listAllChatsModels = listAllChatsModels;
        this.listAllChatsModelsAll = new ArrayList<>(listAllChatsModels);
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView_chatList;
        TextView textView_chatName,textView_chatSum,textView_lastMessage,textView_lastMessageDate;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView_chatList = itemView.findViewById(R.id.cardView_chatList);
            textView_chatName = itemView.findViewById(R.id.textView_chatName);
            textView_chatSum = itemView.findViewById(R.id.textView_chatSum);
            textView_lastMessage = itemView.findViewById(R.id.textView_lastMessage);
            textView_lastMessageDate = itemView.findViewById(R.id.textView_lastMessageDate);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_chat_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {
        int tedadNakhande = listAllChatsModels.get(position).getNakhande();
        holder.textView_chatName.setText(listAllChatsModels.get(position).getChatName());
        // A count of 0 or less leaves the badge empty; a count of 3 shows "3".
        holder.textView_chatSum.setText(tedadNakhande<=0 ? "" : String.valueOf(tedadNakhande));
        holder.textView_lastMessage.setText(listAllChatsModels.get(position).getLastMessage());
        holder.textView_lastMessageDate.setText(listAllChatsModels.get(position).getLastDate());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the row again at tap time, using the position captured when the row was
                // bound.
                listener.onItemClick(
                        listAllChatsModels.get(position).getIdGroup(),
                        listAllChatsModels.get(position).getChatName(),
                        listAllChatsModels.get(position).getCodeMelliBimar());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listAllChatsModels.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int idGroup, String chatName, String codeMelliBimar);
    }
}
