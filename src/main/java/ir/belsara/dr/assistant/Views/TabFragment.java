package ir.belsara.dr.assistant.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belsara.dr.assistant.Adapters.ImageAdapter;
import ir.belsara.dr.assistant.Models.ImagesProfileModel;
import ir.belsara.dr.assistant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one category of profile images in a 3-column grid; tab 0 holds every image, tabs 1 to 5
 * hold the images whose message type is that number plus 3.
 */
public class TabFragment extends Fragment {

    private static final String ARG_TAB_INDEX = "tab_index";
    private static final String ARG_TAB_IMAGES = "tab_images";
    private int tabIndex;
    private List<String> allImages = new ArrayList<>();

    private List<List<String>> tabImages;

    /**
     * The tab's images are placed in the arguments too, so a fragment recreated by the system
     * still shows them.
     */
    public static TabFragment newInstance(int tabIndex, List<ImagesProfileModel> allImages) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_INDEX, tabIndex);

        fragment.setArguments(args);
        fragment.setAllImages(allImages);
        args.putStringArrayList(ARG_TAB_IMAGES, new ArrayList<>(fragment.tabImages.get(tabIndex)));

        return fragment;
    }

    public void setAllImages(List<ImagesProfileModel> allImages){
        for (int i = 0; i < allImages.size() ; i++){
            this.allImages.add(allImages.get(i).getMessageContent());
        }
        tabImages = createSubList(allImages);
    }

    /**
     * Returns exactly 6 lists: index 0 is all images, index i (1 to 5) holds message type i + 3, the
     * type FragmentSendImage sends for the entry of the same name, and a type with no images gets
     * an empty list. Other types appear only in index 0.
     */
    public List<List<String>> createSubList(List<ImagesProfileModel> imagesList) {
        Map<Integer, List<String>> groupedImages = new HashMap<>();

        for (ImagesProfileModel image : imagesList) {
            if (!groupedImages.containsKey(image.getIdMessageType())) {
                groupedImages.put(image.getIdMessageType(), new ArrayList<>());
            }
            groupedImages.get(image.getIdMessageType()).add(image.getMessageContent());
        }

        List<List<String>> subLists = new ArrayList<>(5);

        List<String> firstSubList = new ArrayList<>();
        // HashMap order is unspecified, so the images in the "all" tab are grouped by type but the
        // groups are not in type order.
        for (List<String> subList : groupedImages.values()) {
            firstSubList.addAll(subList);
        }
        subLists.add(firstSubList);

        for (int i = 1; i <= 5; i++) {
            if (groupedImages.containsKey(i + 3)) {
                subLists.add(groupedImages.get(i + 3));
            } else {
                subLists.add(new ArrayList<>());
            }
        }

        return subLists;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_tab, viewGroup, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Replaced by the grid manager a few lines below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Generate a list of 3 columns
        int columnCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);


        if (getArguments() != null) {
            tabIndex = getArguments().getInt(ARG_TAB_INDEX);
        }
        // The tab's images come from the arguments newInstance set (the list createSubList built for
        // this index), so a fragment the system recreates has them too.
        recyclerView.setAdapter(new ImageAdapter(getContext(), getArguments().getStringArrayList(ARG_TAB_IMAGES)));

        return view;
    }
}
