/*
 * Lets the user pick one of their hospitals, see its staff, and add a chosen staff member to a
 * chat group, then hands that member back to the caller. The caller supplies idGroup and codeMelli
 * as extras. getBimarestans fills the spinner. Each spinner selection runs
 * getMembersThisBimarestan, which rebuilds the RecyclerView through ListMembersAdapter. The
 * adapter reports a tapped member back through IAddMember, and onItemAddMemberClick then posts
 * chat access for that member. On an "Inserted" reply the activity returns the member's details
 * with RESULT_OK and finishes. The progress dialog and the Selects client are shared with the
 * adapter.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belsara.dr.assistant.Adapters.ListMembersAdapter;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.Models.MembersModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityAddMember extends AppCompatActivity implements ListMembersAdapter.IAddMember {

    ListMembersAdapter adapter;
    /**
     * Two clients with different base URLs: iRetrofit for the hospital and staff lookups under
     * Selects, iRetrofitChat for the chat access insert under Chat.
     */
    IRetrofit iRetrofit, iRetrofitChat;
    ProgressDialog progressDialog;
    Spinner spinner_bimarestan;
    RecyclerView recyclerView;
    ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();
    ArrayList<MembersModel> membersModels = new ArrayList<>();
    /**
     * codeMelli is the user whose hospitals are listed and idGroup is the chat group members are
     * added to; both come from the launching intent. idBimarestan stays "-1" until a spinner row
     * is selected.
     */
    String codeMelli, idBimarestan="-1", idGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_member);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
    }

    void init(){
        spinner_bimarestan = findViewById(R.id.spinner_bimarestan);
        recyclerView = findViewById(R.id.recyclerView);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        iRetrofit = RetrofitClient.getRetrofit("https://server.example/DoctorAssistant/Selects/").create(IRetrofit.class);
        iRetrofitChat = RetrofitClient.getRetrofit("https://server.example/DoctorAssistant/Chat/").create(IRetrofit.class);
        // get data of intent
        Bundle bundle = getIntent().getExtras();
        // A missing key yields an empty string rather than null, so later string use on these
        // values does not hit null.
        idGroup = bundle.getString("idGroup","");
        codeMelli = bundle.getString("codeMelli","");

        getBimarestans();
        click();
    }

    private void click(){
        spinner_bimarestan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position i maps to bimarestanModels element i because the spinner names
                // are built from this list in order.
                idBimarestan = bimarestanModels.get(position).getId();
                // Each selection starts a fresh staff query. Android also reports the first row as
                // selected once the adapter is set, so the first hospital's staff load without a
                // tap.
                getMembersThisBimarestan(idBimarestan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getMembersThisBimarestan(String idBim){
        if(Config.isConnected()){
            progressDialog.show();
            iRetrofit.selectKarmandanBimarestan(idBim).enqueue(new Callback<List<MembersModel>>() {
                @Override
                public void onResponse(Call<List<MembersModel>> call, Response<List<MembersModel>> response) {
                    if(response.isSuccessful()){
                        // The list is replaced, not appended to, so switching hospitals shows only
                        // the new hospital's staff.
                        membersModels.clear();
                        membersModels.addAll(response.body());
                        // The RecyclerView is rebuilt only on a successful reply; after an error
                        // it still shows the previous hospital's staff.
                        setupRecycler();
                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<MembersModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        }else {
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupRecycler(){
        // A new adapter is created on every load instead of notifying the old one. The activity is
        // passed both as context and as the IAddMember listener, together with the shared client,
        // dialog, staff list and the user's code.
        adapter = new ListMembersAdapter(this,iRetrofit,progressDialog,membersModels,codeMelli,this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void getBimarestans(){
        if(Config.isConnected()){
            progressDialog.show();
            // The user's own national code from the intent selects which hospitals appear in the
            // spinner.
            iRetrofit.selectUserBimarestans(codeMelli).enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if(response.isSuccessful()){
                        bimarestanModels.clear();
                        bimarestanModels.addAll(response.body());
                        setupSpinnerBimarestans();
                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<BimarestanModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        }else {
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupSpinnerBimarestans() {
        // Create a list of bimarestan names to display in the spinner
        ArrayList<String> bimarestanNames = new ArrayList<>();
        for (BimarestanModel bimarestan : bimarestanModels) {
            bimarestanNames.add(bimarestan.getBimarestanName());
        }

        // Create an ArrayAdapter using the list of bimarestan names and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, bimarestanNames);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner_bimarestan.setAdapter(adapter);

    }

    /**
     * Called by ListMembersAdapter when a member row asks to be added. It posts idGroup and the
     * member's national code to the Chat service.
     */
    @Override
    public void onItemAddMemberClick(MembersModel membersModel, int position) {
        if(Config.isConnected()){
            progressDialog.show();
            iRetrofitChat.insertChatAccess(idGroup,membersModel.getCodeMelli()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog is closed before the body is inspected, so it is gone on every
                    // reply path: success, rejected insert or HTTP error.
                    progressDialog.dismiss();
                    if(response.isSuccessful()){
                        // Only the exact message "Inserted" counts as success. Any other value,
                        // such as a duplicate-access reply, shows a toast and leaves the activity
                        // open for another pick.
                        String mess = Config.jsonObject("message",response.body());
                        if(mess.equals("Inserted")){
                            // The caller reads the added member from these four extras: codeMelli,
                            // fname, lname and naghshId.
                            Intent intent = new Intent();
                            intent.putExtra("codeMelli",membersModel.getCodeMelli());
                            intent.putExtra("fname",membersModel.getFname());
                            intent.putExtra("lname",membersModel.getLname());
                            intent.putExtra("naghshId",membersModel.getNaghshId());
                            setResult(RESULT_OK,intent);
                            // Finishing here returns RESULT_OK to the caller; on every other path
                            // the activity stays open and no result is set.
                            finish();
                        }else {
                            Config.myToastShort("اضافه نشد");
                        }
                    }else {
                        Config.myToastShort("مشکلی وحود دارد");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Config.myToastShort("مشکلی وحود دارد");
                }
            });
        }else {
            // Offline, no request is made and the dialog is never shown.
            Config.myToastShort("اینترنت متصل نیست");
        }
    }
}
