/*
 * Shows a chat group's profile screen, listing its members and offering buttons to edit the
 * patient, add a member, open profile images and call tarkhis on the server. init reads the
 * logged-in user's codeMelli from the stored user_info JSON, and reads idGroup and codeMelliBimar
 * from the launching Intent, then starts the asynchronous member fetch in getData. Only a
 * successful fetch creates the adapter, which shares the activity's arrayMembers list and
 * ProgressDialog. Members returned from child screens are appended in onActivityResult, and the
 * adapter removes members through deleteChataccess.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityChatProfile extends AppCompatActivity {
    /**
     * The adapter gets this same list object, so appends here and removals in the adapter both
     * change what the RecyclerView shows.
     */
    ArrayList<MembersModel> arrayMembers = new ArrayList<>();
    RecyclerView recyclerView;
    IRetrofit iRetrofit;
    Button button_editInfo, button_addMember, button_imagesProfile, button_tarkhis;
    /**
     * idGroup and codeMelliBimar default to an empty string when the Intent lacks them; codeMelli
     * belongs to the logged-in user, not the patient.
     */
    String idGroup, codeMelli, codeMelliBimar;
    ProgressDialog progressDialog;

    /**
     * Stays null until the first successful member fetch, which is why onActivityResult checks it
     * before touching the list.
     */
    ListMembersAdapter adapter;

    /**
     * Both the edit and add-member screens are started with this code, so any RESULT_OK carrying
     * data from either one appends a member row.
     */
    private static final int REQUEST_ADD_MEMBER = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_chat_profile);
        // EdgeToEdge draws behind the system bars, so the root view is padded by their insets to
        // keep content uncovered.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        init();
    }

    void init() {
        recyclerView = findViewById(R.id.recyclerView);

        button_editInfo = findViewById(R.id.button_editInfo);
        button_addMember = findViewById(R.id.button_addMember);
        button_imagesProfile = findViewById(R.id.button_imagesProfile);
        button_tarkhis = findViewById(R.id.button_tarkhis);

        iRetrofit = RetrofitClient.getRetrofit("https://backend.example/DoctorAssistant/Chat/").create(IRetrofit.class);

        // Retrieve codeMelli from SharedPreferences
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        // Requires a user already saved under user_info; the JSON is parsed into UserModel only to
        // take its codeMelli.
        String userJson = sharedPreferences.getString("user_info", "");
        UserModel userModel = new Gson().fromJson(userJson, UserModel.class);
        codeMelli = userModel.getCodeMelli();

        // Initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        // The dialog can't be dismissed by the user, so every request path below must dismiss it
        // itself.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Retrieve data from Intent
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the screen must be started with extras.
        idGroup = bundle.getString("idGroup", "");
        codeMelliBimar = bundle.getString("codeMelliBimar", "");
        // getData returns before the response arrives; the click listeners are wired while the
        // list is still empty.
        getData();
        click();
    }

    private void click() {
        button_editInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChatProfile.this, ActivityEditBimar.class);
                intent.putExtra("codeMelliBimar", codeMelliBimar);
                // ActivityEditBimar gets the patient's codeMelli, not the group id.
                intent.putExtra("type", "1");
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }
        });

        button_addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChatProfile.this, ActivityAddMember.class);
                intent.putExtra("idGroup", idGroup);
                intent.putExtra("codeMelli", codeMelli);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }
        });

        button_imagesProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Application.getContext(), ActivityImagesProfile.class);
                intent.putExtra("idGroup", idGroup);
                startActivity(intent);
            }
        });

        button_tarkhis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tarkhisShodan();
            }
        });


    }

    private void tarkhisShodan() {
        // When offline, only a toast is shown and the dialog is never opened.
        if (Config.isConnected()) {

            progressDialog.show();
            // Sends the current user's codeMelli, not codeMelliBimar; success or failure only
            // shows a toast and leaves the member list unchanged.
            iRetrofit.tarkhis(idGroup, codeMelli).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        Config.myToastShort("بیمار با موفقیت ترخیص شد");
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
        } else
            Config.myToastShort("اینترنت متصل نیست");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so a cancelled child screen or one with no result Intent
        // adds nothing.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK && data != null) {
            String newCodeMelli = data.getStringExtra("codeMelli");
            String newFname = data.getStringExtra("fname");
            String newLname = data.getStringExtra("lname");
            // If the child screen sets no naghshId, the new row gets 1.
            int naghshId = data.getIntExtra("naghshId", 1);

            MembersModel membersModel = new MembersModel();
            membersModel.setCodeMelli(newCodeMelli);
            membersModel.setFname(newFname);
            membersModel.setLname(newLname);
            membersModel.setNaghshId(naghshId);

            // Until the member list has loaded there is no adapter, and the list the server sends
            // already holds the new member
            if (adapter != null) {
                // The new member goes at the end, and notifyDataSetChanged rebinds every row.
                arrayMembers.add(membersModel);

                // Notify adapter of the data change
                adapter.notifyDataSetChanged();
            }
        }
    }



    private void getData() {
        if (Config.isConnected()) {
            // The members are appended to arrayMembers rather than replacing its contents.
            iRetrofit.selectGroupMembers(idGroup).enqueue(new Callback<List<MembersModel>>() {
                @Override
                public void onResponse(Call<List<MembersModel>> call, Response<List<MembersModel>> response) {
                    if (response.isSuccessful()) {
                        // A successful response is expected to carry a body; addAll takes every
                        // member it holds in server order.
                        arrayMembers.addAll(response.body());
                        // The adapter is created only here, so the RecyclerView stays empty after
                        // an error or failure.
                        setupRecycler();
                    } else {
                        Config.myToastShort("مشکلی وحود دارد");
                    }
                }

                @Override
                public void onFailure(Call<List<MembersModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupRecycler() {
        // The constructor stores these references, so the adapter and the activity share one list
        // and one dialog.
        adapter = new ListMembersAdapter(iRetrofit, progressDialog, arrayMembers, codeMelli);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size doesn't depend on the number of items, so changes to the
        // list don't trigger a full relayout.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * The adapter is an inner class so that removeMember's caller can reach the activity's idGroup
     * and the onBind code can read it.
     */
    class ListMembersAdapter extends RecyclerView.Adapter<ListMembersAdapter.MyViewHolder> {

        ArrayList<MembersModel> arrayMembers;
        IRetrofit iRetrofit;
        ProgressDialog progressDialog;
        String codeMelli;

        public ListMembersAdapter(IRetrofit iRetrofit, ProgressDialog progressDialog, ArrayList<MembersModel> arrayMembers, String codeMelli) {
            this.iRetrofit = iRetrofit;
            this.progressDialog = progressDialog;
            this.arrayMembers = arrayMembers;
            this.codeMelli = codeMelli;
        }


        @Override
        public ActivityChatProfile.ListMembersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ActivityChatProfile.this).inflate(R.layout.item_chat_profile_members, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder( ListMembersAdapter.MyViewHolder holder, int position) {
            MembersModel member = arrayMembers.get(position);
            // The name is shown as first name, a space, then last name.
            holder.textView_name.setText(member.getFname() + " " + member.getLname());

            // Hide the button if the codeMelli matches the current user's codeMelli
            if (member.getCodeMelli().equals(codeMelli)) {
                holder.button_removeMember.setVisibility(View.GONE);
            } else {
                // Recycled holders keep their old visibility, so VISIBLE must be set here;
                // otherwise a row reused from the current user's row would stay without its
                // button.
                holder.button_removeMember.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on each bind and captures this bind's member, so a click
            // always removes the member shown in the row.
            holder.button_removeMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    // Current position, since earlier removals shift the bound one
                    removeMember(idGroup, member.getCodeMelli(), holder.getAdapterPosition());
                }
            });
        }

        /**
         * The codeMelli parameter hides the adapter's codeMelli field; here it is the member being
         * removed, not the logged-in user.
         */
        private void removeMember(String idGroup, String codeMelli, int position) {
            if (Config.isConnected()) {
                iRetrofit.deleteChataccess(idGroup, codeMelli).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            // Only an exact "Deleted" value under the message key counts as a
                            // removal; any other value leaves the list as it is.
                            String message = Config.jsonObject("message", response.body());
                            if (message.equals("Deleted")) {
                                // The row is removed from the shared list first and then reported
                                // with notifyItemRemoved, so only that row animates out. adapter
                                // is the activity's field, which holds this same instance.
                                arrayMembers.remove(position);
                                adapter.notifyItemRemoved(position);
                                Config.myToastShort("کاربر با موفقیت حذف گردید");
                            } else {
                                Config.myToastShort("حذف نگردید");
                            }
                        } else {
                            Config.myToastShort("مشکلی وحود دارد");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        Config.myToastShort("مشکلی وحود دارد");
                    }
                });
            } else {
                // The click handler showed the dialog before this connectivity check, so the
                // offline path has to dismiss it too.
                progressDialog.dismiss();
                Config.myToastShort("اینترنت متصل نیست");
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count reflects appends from onActivityResult and
            // removals here.
            return arrayMembers.size();
        }

        /**
         * Looks up the row's views once per inflated row so that onBindViewHolder can reuse them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textView_name;
            Button button_removeMember;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView_name = itemView.findViewById(R.id.textView_name);
                button_removeMember = itemView.findViewById(R.id.button_removeMember);
            }
        }
    }
}
