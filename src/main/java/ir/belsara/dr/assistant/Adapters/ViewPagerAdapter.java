/*
 * Supplies a ViewPager2 with five pages, each a TabFragment built from its page index and the
 * whole image list. The page count is fixed and does not follow the size of the list.
 */
package ir.belsara.dr.assistant.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ir.belsara.dr.assistant.Models.ImagesProfileModel;
import ir.belsara.dr.assistant.Views.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private List<ImagesProfileModel> images;

    public ViewPagerAdapter(FragmentActivity fragmentActivity, ArrayList<ImagesProfileModel> images) {
        super(fragmentActivity);
        this.images = images;
    }

    @Override
    public Fragment createFragment(int position) {
        // Each page gets the full list plus its index and picks its own entry from them.
        return TabFragment.newInstance(position, images);
    }

    @Override
    public int getItemCount() {
        // Fixed at 5 whatever the image list holds, so positions 0 to 4 reach createFragment.
        return 5;  // Number of tabs
    }
}
