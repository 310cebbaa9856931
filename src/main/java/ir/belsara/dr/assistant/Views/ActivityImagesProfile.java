/*
 * Shows the images of one chat group in a tabbed ViewPager2. The group id arrives as the "idGroup"
 * intent extra. init builds a client for the Chat base URL and starts the fetch, and only a
 * successful response leads setupViewPager to create the adapter over the filled list and bind
 * tabs to pages.
 */
package ir.belsara.dr.assistant.Views;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ir.belsara.dr.assistant.Adapters.ViewPagerAdapter;
import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.Models.ImagesProfileModel;
import ir.belsara.dr.assistant.R;
import ir.belsara.dr.assistant.Retrofit.IRetrofit;
import ir.belsara.dr.assistant.Retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityImagesProfile extends AppCompatActivity {

    /**
     * Filled once from the response; the adapter is handed this same list instance.
     */
    ArrayList<ImagesProfileModel> images = new ArrayList<>();

    String idChatGroup;

    IRetrofit iRetrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_images_profile);

        init();

    }

    private void init() {

        iRetrofit = RetrofitClient.getRetrofit("https://doctor-backend.example/DoctorAssistant/Chat/").create(IRetrofit.class);

        // Falls back to an empty id when the extras hold no "idGroup" key.
        idChatGroup = getIntent().getExtras().getString("idGroup", "");

        getData();

    }

    private void getData() {
        if (Config.isConnected()) {
            iRetrofit.selectImages(idChatGroup).enqueue(new Callback<List<ImagesProfileModel>>() {
                @Override
                public void onResponse(Call<List<ImagesProfileModel>> call, Response<List<ImagesProfileModel>> response) {
                    if (response.isSuccessful()){
                        // Appends to the list, so the pager sees exactly the images of this one
                        // response.
                        images.addAll(response.body());
                        // Built here rather than in init because the adapter needs the loaded
                        // images; on an error or failure the pager is left with no adapter.
                        setupViewPager();

                    }else {
                        Config.myToastShort("مشکلی وجود دارد");
                    }
                }

                @Override
                public void onFailure(Call<List<ImagesProfileModel>> call, Throwable t) {
                    Config.myToastShort("مشکلی وجود دارد");
                }
            });
        } else {
            Config.myToastShort("اینترنت متصل نیست");
        }
    }

    private void setupViewPager() {

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(this,images);
        viewPager.setAdapter(adapter);

        // The mediator asks for one tab per adapter page and each position indexes this array
        // directly, so it needs an entry for every page the adapter reports.
        String[] tabNames = {"همه", "عکس معمولی", "رادیولوژی","رادیولوژی","رادیولوژی"};

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@androidx.annotation.NonNull TabLayout.Tab tab, int position) {
                        tab.setText(tabNames[position]);
                    }
                }).attach();

    }
}
