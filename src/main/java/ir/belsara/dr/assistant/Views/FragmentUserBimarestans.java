/*
 * Loads the current user's hospitals from a web service and shows them in a list. Tapping one
 * closes the fragment, and the chosen hospital is then handed to the host activity. onCreateView
 * parses the saved user JSON from shared preferences and calls the service with the user's code.
 * The response is appended to bimarestanModels, which setupRecycler wraps in the inner adapter. A
 * card click stores its index in selectedIndex and pops the back stack, and onDestroy sends that
 * model through dataPasser, the host activity that onAttach casts.
 */
package ir.belsara.dr.assistant.Views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Configs.SharedPreferencesManager;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.Models.UserModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentUserBimarestans extends Fragment {

     RecyclerView recyclerView;
     IRetrofit iRetrofit;
     ListBimarestansAdapter adapter;
    ProgressDialog progressDialog;

     // hospitals of the current user :
     ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();

    /**
     * Only a card click changes this, storing the clicked adapter position; onDestroy reads it
     * once the fragment is removed.
     */
    int selectedIndex = -1; //default value -1

    //Data Passer
    ISendBimarestanData dataPasser;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // declare fragment layout here
        View view = layoutInflater.inflate(R.layout.fragment_user_bimarestans, viewGroup, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        //create retrofit
        iRetrofit = RetrofitClient.getRetrofit("https://app-host.example/DoctorAssistant/Selects/").create(IRetrofit.class);

        //progress
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("لطفا صبر کنید...");
        // With both flags off the user cannot close the dialog, so only the dismiss calls in the
        // callbacks, the offline branch or onDestroyView close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // get shared preference :
        String userInfo = SharedPreferencesManager.getSharedPreferences().getString("user_info","");
        UserModel userModel = new Gson().fromJson(userInfo, UserModel.class);

        String codeMelli = userModel.getCodeMelli();

        // When offline, no request is made and the list stays empty, so the recycler never gets an
        // adapter.
        if (Config.isConnected())
        {
            progressDialog.show();
            // enqueue returns at once, so the view is returned before any data arrives, and the
            // list is filled later in these callbacks.
            iRetrofit.selectUserBimarestans(codeMelli).enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if (response.isSuccessful())
                    {
                        // The rows are appended to the same list the adapter will hold, and the
                        // adapter is built only after they arrive.
                        bimarestanModels.addAll(response.body());
                        setupRecycler();
                    }
                    else
                        Config.myToastShort("مشکلی وجود دارد");

                    // Dismissed in both the success and error branches, so the dialog never stays
                    // up after a reply.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<BimarestanModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        }
        else
        {
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }

        return view;
    }

    private void setupRecycler() {
        // The adapter keeps a reference to bimarestanModels rather than a copy, so selectedIndex
        // indexes the same list onDestroy reads.
        adapter = new ListBimarestansAdapter(bimarestanModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ISendBimarestanData, so this fragment needs such a host.
        dataPasser = (ISendBimarestanData) context;
    }

    // the dialog belongs to this view's window: it closes with the view, and a late dismiss is then a no-op
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //pass data to parent activity (only if a hospital was selected)
        if (selectedIndex >= 0 && selectedIndex < bimarestanModels.size())
            dataPasser.sendBimarestanData(bimarestanModels.get(selectedIndex));
    }

    /**
     * An inner, non-static class, so its click listener can write the fragment's selectedIndex and
     * reach getActivity().
     */
    private class ListBimarestansAdapter extends RecyclerView.Adapter<ListBimarestansAdapter.MyViewHolder>{

        ArrayList<BimarestanModel> arrayList ;
        public ListBimarestansAdapter(ArrayList<BimarestanModel> arrayList)
        {
            this.arrayList = arrayList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextView textView_bimarestanName ;
            CardView cardView ;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                textView_bimarestanName = itemView.findViewById(R.id.textView_bimarestanName);
                cardView = itemView.findViewById(R.id.cardView);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(Application.getContext());
            View view = inflater.inflate(R.layout.item_recycler_list_all_bimarestans, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.textView_bimarestanName.setText(arrayList.get(position).getBimarestanName());

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is stored before popping, because the pop ends in onDestroy,
                    // which reads it.
                    selectedIndex = position;
                    // finish fragment ;
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list shared with the fragment, so it matches the rows received from the
            // service.
            return arrayList.size();
        }
    }

}
