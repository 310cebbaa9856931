/*
 * Each time the screen resumes it fetches the user's chats from the Chat service and builds a new
 * list adapter over them. The search box then narrows that adapter's rows, and a tap hands the
 * group's id, name and patient code to ActivityChat. The options menu starts the other screens,
 * except adding a patient, which first asks the Selects service whether the typed code is known
 * and then opens the edit or the add screen. Both network calls show the same blocking progress
 * dialog and dismiss it on every reply or failure. When Config.isConnected() is false they only
 * show a toast. Retrofit callbacks run on the main looper, so they touch views directly.
 */
package ir.belsara.dr.assistant.Views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Adapters.ListChatsAdapter;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Models.ListAllChatsModel;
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
 * The main screen: the user's chat groups, filtered by name from the search box; a tap opens the
 * chat and the options menu opens every other screen.
 */
public class ActivityListChats extends AppCompatActivity implements ListChatsAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    EditText editText_search;
    ListChatsAdapter adapter;
    IRetrofit iRetrofit, iRetrofitSelects;
    ProgressDialog progressDialog;
    Dialog dialog;
    String codeMelli;
    /**
     * The one list instance the callbacks refill; it is cleared and refilled in place, never
     * replaced, and each new adapter is built over it.
     */
    ArrayList<ListAllChatsModel> listAllChatsModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_list_chats);
        // EdgeToEdge draws content under the system bars, so the root is padded by their insets;
        // returning the insets unconsumed lets children still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
    }

    void init() {
        recyclerView = findViewById(R.id.recyclerView);
        editText_search = findViewById(R.id.editText_search);
        // Two clients for two services: chat calls go through iRetrofit and the patient lookup
        // through iRetrofitSelects. Each base address ends in a slash, which Retrofit requires of
        // a base URL.
        iRetrofit = RetrofitClient.getRetrofit("https://clinic-server.example/DoctorAssistant/Chat/").create(IRetrofit.class);
        iRetrofitSelects = RetrofitClient.getRetrofit("https://clinic-server.example/DoctorAssistant/Selects/").create(IRetrofit.class);
        // Parses the user JSON saved at login, once per creation; its codeMelli is what every
        // selectAllChats call sends. Precondition: a user has already been stored, since there is
        // no fallback here.
        codeMelli = new Gson().fromJson(SharedPreferencesManager.getSharedPreferences().getString("user_info", ""), UserModel.class).getCodeMelli();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("لطفا صبر کنید...");
        // Neither a touch outside nor Back closes the dialog, so only the callbacks below dismiss
        // it, and the list cannot be tapped while a call runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists once the first list has arrived.
                if (adapter != null) {
                    // Each keystroke filters with the whole current text, not just the change.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the user comes back,
        // for example after adding a patient or leaving a chat.
        getChats();
    }

    private void getChats() {
        // With no connection nothing is requested, and the list keeps whatever it last showed.
        if (Config.isConnected()) {
            // Shown just before enqueue and dismissed in both callbacks, so every path that opens
            // it also closes it.
            progressDialog.show();
            iRetrofit.selectAllChats(codeMelli).enqueue(new Callback<List<ListAllChatsModel>>() {
                @Override
                public void onResponse(Call<List<ListAllChatsModel>> call, Response<List<ListAllChatsModel>> response) {
                    if (response.isSuccessful()) {
                        // Cleared first so that a reload replaces the rows instead of adding
                        // duplicates.
                        listAllChatsModels.clear();
                        listAllChatsModels.addAll(response.body());
                        setupRecycler();
                    } else {
                        // A non-2xx reply keeps the old rows; only a toast is shown.
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<ListAllChatsModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupRecycler() {
        // The adapter keeps a copy of the list it is built with for its filter, so it is built
        // again for each new list, and the search text in the box is applied to it.
        adapter = new ListChatsAdapter(this, listAllChatsModels, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.getFilter().filter(editText_search.getText());
    }

    @Override
    public void onItemClick(int idGroup, String chatName, String codeMelliBimar) {
        Intent intent = new Intent(this, ActivityChat.class);
        // idGroup goes as an int extra, so the receiver must read it with getIntExtra; the tests
        // open ActivityChat with the same keys and types.
        intent.putExtra("idGroup", idGroup);
        intent.putExtra("nameGroup", chatName);
        intent.putExtra("codeMelliBimar", codeMelliBimar);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks an item handled; any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.nav_addBimar) {
            showCheckBimarDialog();
        } else if (id == R.id.nav_addKarmand) {
            startActivity(new Intent(this, ActivityAddNewKarmand.class));
        } else if (id == R.id.nav_scan) {
            // "2" is the role id of a head nurse (sarparastar), the person ActivityScan registers.
            startActivity(new Intent(this, ActivityScan.class).putExtra("type", "2"));
        } else if (id == R.id.nav_addKarmandBimarestan) {
            startActivity(new Intent(this, ActivityAddKarmandBimarestan.class));
        } else if (id == R.id.nav_addBakhsh) {
            startActivity(new Intent(this, ActivityAddBakhshToBimarestan.class));
        } else if (id == R.id.nav_addNaghsh) {
            startActivity(new Intent(this, ActivityAddNaghsh.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ActivityEditKarmand.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showCheckBimarDialog() {
        // Builds a new dialog on each call and keeps it in the field, so that checkBimar's reply
        // closes the one that is showing.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_check_bimar);
        EditText editText_codeMelli = dialog.findViewById(R.id.editText_codeMelli);
        Button button_add = dialog.findViewById(R.id.button_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read and trimmed at click time, so the code sent is the one in the
                // box when the button is pressed.
                checkBimar(editText_codeMelli.getText().toString().trim());
            }
        });
        dialog.show();
    }

    // BimarExist answers "exist" for a known patient, who is admitted again (ActivityEditBimar
    // type "2"); any other answer means a new patient (ActivityAddBimar).
    private void checkBimar(String codeMelliBimar) {
        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofitSelects.bimarExist(codeMelliBimar).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed before anything else, so neither branch can leave it up.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The code dialog closes only on a successful reply; on an error it stays
                        // open with the typed code for another try.
                        dialog.dismiss();
                        Intent intent;
                        if (Config.jsonObject("message", response.body()).equals("exist")) {
                            intent = new Intent(ActivityListChats.this, ActivityEditBimar.class);
                            // The two screens take the code under different extra keys,
                            // codeMelliBimar here and codeMelli for ActivityAddBimar; each key
                            // must match what its screen reads.
                            intent.putExtra("codeMelliBimar", codeMelliBimar);
                            intent.putExtra("type", "2");
                        } else {
                            intent = new Intent(ActivityListChats.this, ActivityAddBimar.class);
                            intent.putExtra("codeMelli", codeMelliBimar);
                        }
                        startActivity(intent);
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
}
