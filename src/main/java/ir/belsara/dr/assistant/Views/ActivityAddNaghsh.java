/*
 * Lets the user pick a bimarestan in an embedded FragmentUserBimarestans, then loads that
 * bimarestan's bakhsh rows, shows each with a switch, and posts the whole list back as JSON. init
 * adds the picker fragment. When a bimarestan arrives through sendBimarestanData, the picker is
 * hidden and getBakhshData fills bakhshKarmandModels. setArrayToTrueFalseBakhsh then derives each
 * row's enabled flag and hands the list to a RecyclerView. The adapter shares that same list
 * instance, so switch toggles change the objects that the save button later serializes, together
 * with the user's codeMelli read from shared preferences.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BakhshKarmandModel;
import ir.belsara.dr.assistant.Models.BimarestanModel;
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

/**
 * Implements ISendBimarestanData so the hosted picker fragment can deliver the chosen bimarestan,
 * and acts as the single click listener for both buttons, telling them apart in onClick.
 */
public class ActivityAddNaghsh extends AppCompatActivity implements ISendBimarestanData, View.OnClickListener {

    ProgressDialog progressDialog;
    FrameLayout fragment_container;
    Button button_changeBimarestan, button_save;
    IRetrofit iRetrofit;
    RecyclerView recyclerView;

    /**
     * One list instance for the whole activity: the adapter keeps a reference to it, and loads
     * clear and refill it rather than replace it, so rows edited by the switches are exactly what
     * onClick serializes.
     */
    ArrayList<BakhshKarmandModel> bakhshKarmandModels = new ArrayList<>();
    BakhshAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_naghsh);

        init();
    }

    private void init() {
        fragment_container = findViewById(R.id.fragment_container);
        button_changeBimarestan = findViewById(R.id.button_changeBimarestan);
        button_save = findViewById(R.id.button_save);
        recyclerView = findViewById(R.id.recyclerView);

        // Client for the Selects base path; both listAllBakhshForBimarestan and InsertBakhsh go
        // through it.
        iRetrofit = RetrofitClient.getRetrofit("https://api.example/DoctorAssistant/Selects/").create(IRetrofit.class);

        // Non-cancelable and not dismissed by outside touches, so it stays up until a request
        // callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentUserBimarestans fragmentUserBimarestans = new FragmentUserBimarestans();
        transaction.add(R.id.fragment_container, fragmentUserBimarestans);
        // Putting the picker on the back stack lets onBackPressed pop it before the activity
        // itself is left.
        transaction.addToBackStack(null);
        transaction.commit();

        click();

    }

    private void click() {
        button_save.setOnClickListener(this);
        button_changeBimarestan.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int stackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Pops one fragment entry while any exist; the default back behaviour, which finishes the
        // activity, runs only when the stack is empty.
        if (stackEntryCount > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void sendBimarestanData(BimarestanModel bimarestanModel) {
        // Hiding the picker container reveals the list, and the button label gets the chosen
        // bimarestan's name appended.
        fragment_container.setVisibility(View.GONE);
        button_changeBimarestan.setText("تغییر بیمارستان " + bimarestanModel.getBimarestanName());

        // The logged-in user is stored as JSON under "user_info" and parsed back into a UserModel
        // with Gson.
        String userJson = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
        Gson gson = new Gson();
        UserModel userModel = gson.fromJson(userJson,UserModel.class);
        String codeMelli = userModel.getCodeMelli();

        getBakhshData(bimarestanModel.getId());
    }

    /**
     * Sends the request only when Config.isConnected() reports a connection; otherwise it shows a
     * toast and leaves the current list untouched.
     */
    private void getBakhshData(String bimId){
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.listAllBakhshForBimarestan(bimId).enqueue(new Callback<List<BakhshKarmandModel>>() {
                @Override
                public void onResponse(Call<List<BakhshKarmandModel>> call, Response<List<BakhshKarmandModel>> response) {
                    if (response.isSuccessful()){
                        // Clear then addAll keeps the same list object that an existing adapter
                        // already points to.
                        bakhshKarmandModels.clear();
                        bakhshKarmandModels.addAll(response.body());
                        setArrayToTrueFalseBakhsh();
                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    // Dismissed after either branch, so a non-2xx response doesn't leave the
                    // blocking dialog on screen.
                    progressDialog.dismiss();

                }

                @Override
                public void onFailure(Call<List<BakhshKarmandModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();

                }
            });
        }else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    /**
     * A row counts as enabled ("1") when it carries a codeMelli and as disabled ("0") when
     * codeMelli is null. For example, rows with codeMelli "123" and null become "1" and "0", and
     * show switched on and off.
     */
    private void setArrayToTrueFalseBakhsh() {

        for (int i = 0; i < bakhshKarmandModels.size(); i++) {
            if (bakhshKarmandModels.get(i).getCodeMelli()==null)
                bakhshKarmandModels.get(i).setEnabled("0");
            else
                bakhshKarmandModels.get(i).setEnabled("1");

        }

        setupRecycler();
    }

    /**
     * Builds a fresh adapter on every load and installs it with a vertical LinearLayoutManager.
     */
    private void setupRecycler() {
        adapter = new BakhshAdapter(bakhshKarmandModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    private class BakhshAdapter extends RecyclerView.Adapter<BakhshAdapter.MyViewHolder> {
        ArrayList<BakhshKarmandModel> arrayList;

        public BakhshAdapter(ArrayList<BakhshKarmandModel> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(Application.getContext()).inflate(R.layout.item_recycler_list_bakhsh, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The label is the bakhsh name followed directly by the codeMelli with no separator:
            // name "A" with codeMelli "123" shows "A123".
            holder.textView_bakhsh.setText(arrayList.get(position).getBakhshName());
            // a section nobody holds has no codeMelli to show
            if (arrayList.get(position).getCodeMelli() != null)
                holder.textView_bakhsh.setText(holder.textView_bakhsh.getText() + arrayList.get(position).getCodeMelli());

            // getEnabled is always "1" or "0" here, because setArrayToTrueFalseBakhsh sets it on
            // every row before the adapter is created.
            if (arrayList.get(position).getEnabled().equals("1")) {
                holder.switchButton.setChecked(true);
            } else {
                holder.switchButton.setChecked(false);
            }

            // The listener reads holder.getAdapterPosition() when the switch is toggled rather
            // than capturing position, so the write goes to the row the holder shows at that
            // moment.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        arrayList.get(holder.getAdapterPosition()).setEnabled("1");
                    else
                        arrayList.get(holder.getAdapterPosition()).setEnabled("0");
                }
            });


        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textView_bakhsh;
            Switch switchButton;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                textView_bakhsh = itemView.findViewById(R.id.textView_bakhsh);
                switchButton = itemView.findViewById(R.id.switchButton);

            }
        }
    }

    /**
     * Serializes every row, enabled and disabled alike, as a JSON array of BakhshKarmandModel.
     */
    public String getJsonString(ArrayList<BakhshKarmandModel> bakhshKarmandModels) {
        return new Gson().toJson(bakhshKarmandModels);
    }

    @Override
    public void onClick(View v) {

        // Identity comparison against the stored button references decides which button was
        // tapped.
        if (v == button_save) {
            if (Config.isConnected()) {
                //save

                String userJson = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
                Gson gson = new Gson();
                UserModel userModel = gson.fromJson(userJson,UserModel.class);
                String codeMelli = userModel.getCodeMelli();

                // The naghsh payload is the full list with each row's current enabled flag as set
                // by the switches.
                String naghsh = getJsonString(bakhshKarmandModels);

                // No progress dialog is shown for the save; the outcome is reported only by a
                // success or failure toast.
                iRetrofit.InsertBakhsh(codeMelli,naghsh).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()){
                            Config.myToastShort("با موفقیت ثبت شد");
                        }else {
                            Config.myToastShort("مشکلی وجود دارد");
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
        } else if (v == button_changeBimarestan) {
            // Reopens the picker by adding a new fragment with its own back-stack entry, then
            // shows the container that sendBimarestanData hid.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FragmentUserBimarestans fragmentUserBimarestans = new FragmentUserBimarestans();
            transaction.add(R.id.fragment_container, fragmentUserBimarestans);
            transaction.addToBackStack(null);
            transaction.commit();
            fragment_container.setVisibility(View.VISIBLE);

        }

    }
}
