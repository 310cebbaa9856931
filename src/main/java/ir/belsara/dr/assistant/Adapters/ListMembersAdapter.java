/*
 * Lists chat members by full name and reports a tapped member, with its bind-time position, to
 * IAddMember. The remove button is hidden on every bind, so only the row tap acts. The member list
 * is used exactly as passed in and is never changed here.
 */
package ir.belsara.dr.assistant.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;

import java.util.ArrayList;

public class ListMembersAdapter extends RecyclerView.Adapter<ListMembersAdapter.MyViewHolder>{

    Context context;
    ArrayList<MembersModel> arrayMembers;
    String codeMelli;
    IRetrofit iRetrofit;
    ProgressDialog progressDialog;
    IAddMember listener;

    public ListMembersAdapter(Context context, IRetrofit iRetrofit, ProgressDialog progressDialog, ArrayList<MembersModel> arrayMembers, String codeMelli, IAddMember listener) {
        this.context = context;
        this.iRetrofit = iRetrofit;
        this.progressDialog = progressDialog;
        this.arrayMembers = arrayMembers;
        this.codeMelli = codeMelli;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_name;
        Button button_removeMember;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_name = itemView.findViewById(R.id.textView_name);
            button_removeMember = itemView.findViewById(R.id.button_removeMember);
        }
    }

    @NonNull
    @Override
    public ListMembersAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_profile_members,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListMembersAdapter.MyViewHolder holder, int position) {
        MembersModel member = arrayMembers.get(position);
        // Hidden again on each bind, so a recycled row never shows the button.
        holder.button_removeMember.setVisibility(View.GONE);
        holder.textView_name.setText(member.getFname()+" "+member.getLname());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole model with the position captured at bind time.
                listener.onItemAddMemberClick(member, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayMembers.size();
    }

    /**
     * Row-tap callback; it receives the full MembersModel rather than only an id.
     */
    public interface IAddMember {
        void onItemAddMemberClick(MembersModel member, int position);
    }
}
