/*
 * Lists every BimarestanModel the server returns and reports the one the user tapped to the host
 * activity when the fragment is destroyed. onCreateView fetches the list behind a blocking
 * progress dialog and builds the adapter only after the data arrives. Taps record an index in
 * selectedIndex, and onDestroy sends the model at that index through the ISendBimarestanData host
 * captured in onAttach. The adapter holds the fragment's own list, so its positions are indices
 * into bimarestanModels.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belsara.dr.assistant.Configs.Application;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Interfaces.ISendBimarestanData;
import ir.belsara.dr.assistant.Models.BimarestanModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentListAllBimarestans extends Fragment {

    ProgressDialog progressDialog;
    IRetrofit iRetrofit;
    /**
     * Filled by the fetch and shared with the adapter; selectedIndex points into it.
     */
    ArrayList<BimarestanModel> bimarestanModels = new ArrayList<>();
    ListAllBimarestansAdapter adapter;
    ISendBimarestanData dataPasser;
    /**
     * Stays -1 until a row is tapped; while it is negative, onDestroy sends nothing.
     */
    int selectedIndex = -1;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_all_bimarestans, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        iRetrofit = RetrofitClient.getRetrofit("https://doctor-assistant.example/DoctorAssistant/Selects/").create(IRetrofit.class);


        // It cannot be cancelled by back or by an outside touch, so it stays up until a callback
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("لطفا صبر کنید...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);


        if (Config.isConnected()) {
            progressDialog.show();
            iRetrofit.SelectAllBimarestans().enqueue(new Callback<List<BimarestanModel>>() {
                @Override
                public void onResponse(Call<List<BimarestanModel>> call, Response<List<BimarestanModel>> response) {
                    if (response.isSuccessful()) {
                        // The adapter is created only here, so the RecyclerView has no adapter
                        // before the data arrives or if the request fails.
                        bimarestanModels.addAll(response.body());
                        setupRecycler();
                    } else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                    // Dismissed after both the success and the error status.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<List<BimarestanModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                    progressDialog.dismiss();
                }
            });
        } else {
            // The dialog was never shown on this path, so this dismiss has no visible effect.
            progressDialog.dismiss();
            Config.myToastShort("اینترنت متصل نیست");
        }


        return view;
    }

    private void setupRecycler() {
        adapter = new ListAllBimarestansAdapter(bimarestanModels);
        recyclerView.setAdapter(adapter);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's content, so item changes need not relayout it.
        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement ISendBimarestanData; any other host makes this cast
        // throw ClassCastException on attach.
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

        //Only pass data back when a hospital was selected
        if (selectedIndex >= 0) {
            // The choice is delivered when the fragment is destroyed, not on tap, so the host
            // receives at most one model: the last one tapped.
            dataPasser.sendBimarestanData(bimarestanModels.get(selectedIndex));
        }

    }


    //InitializeAdapter Recycler
    private class ListAllBimarestansAdapter extends RecyclerView.Adapter<ListAllBimarestansAdapter.MyViewHolder> {

        /**
         * The same list object as bimarestanModels, not a copy.
         */
        ArrayList<BimarestanModel> arrayList;

        public ListAllBimarestansAdapter(ArrayList<BimarestanModel> arrayList) {
            this.arrayList = arrayList;
        }

        //MyviewHolder Class
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textView_bimarestanName;
            CardView cardView;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView_bimarestanName = itemView.findViewById(R.id.textView_bimarestanName);
                cardView = itemView.findViewById(R.id.cardView);
            }
        }

        @NonNull
        @Override
        public FragmentListAllBimarestans.ListAllBimarestansAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //Initialize myView from ViewHolder class
            View view = LayoutInflater.from(Application.getContext()).inflate(R.layout.item_recycler_list_all_bimarestans, parent, false);
            return new FragmentListAllBimarestans.ListAllBimarestansAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentListAllBimarestans.ListAllBimarestansAdapter.MyViewHolder holder, int position) {

            // position is captured at bind time, so each card's listener records the index it was
            // bound with.
            holder.textView_bimarestanName.setText(arrayList.get(position).getBimarestanName());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only records the choice; nothing is highlighted and nothing is sent until
                    // onDestroy, and a later tap overwrites an earlier one.
                    selectedIndex = position;
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
