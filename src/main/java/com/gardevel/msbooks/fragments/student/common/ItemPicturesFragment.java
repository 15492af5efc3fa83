/*
 * Shows an item's pictures in a swipeable pager. The opening screen passes the item id and the tab
 * it belongs to, and onCreateView then clears that tab's toolbar title and sends a get_item_images
 * request. onHttpCompletion turns the reply into a list of image paths and gives it to a new pager
 * adapter. The tab value, read once in onCreateView, also picks the progress bar that
 * showProgressBar toggles.
 */
package com.gardevel.msbooks.fragments.student.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.ItemPicturesViewPagerAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPicturesFragment extends Fragment implements HttpAgent.HttpListener {
    /**
     * One of the Constants.NAV_* values from the arguments; it must be read before
     * updateToolbarTitle or showProgressBar uses it.
     */
    private int mRootNavigation;
    ViewPager viewPager;

    private String[] imageUrls = {
            "https://cdn.pixabay.com/photo/2016/11/11/23/34/cat-1817970_960_720.jpg",
            "https://cdn.pixabay.com/photo/2017/12/21/12/26/glowworm-3031704_960_720.jpg",
            "https://cdn.pixabay.com/photo/2017/12/24/09/09/road-3036620_960_720.jpg",
            "https://cdn.pixabay.com/photo/2017/11/07/00/07/fantasy-2925250_960_720.jpg",
            "https://cdn.pixabay.com/photo/2017/10/10/15/28/butterfly-2837589_960_720.jpg"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_pictures, container, false);

        mRootNavigation = getArguments().getInt("argRootNavigation");
        updateToolbarTitle();

        // The pager is looked up before the request starts, because the reply handler sets its
        // adapter.
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        fetchItemImages(getArguments().getInt("argItemId"));

        return view;
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // The reply can arrive after the fragment has left its activity.
        if (getActivity() == null) return;

        if(response != null){
            // Replies with any other tag are ignored.
            if(response.getTag().equals("get_item_images")){
                if(response.getError() != null){
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get item images.");
                    return;
                }

                ArrayList<String> itemPictureUrls = new ArrayList<>();
                JSONArray array = response.getDataArray();
                for(int i = 0; i < array.length(); i++){
                    // optJSONObject gives null for entries that are not objects, and those are
                    // skipped; an object without strImagePath still adds an empty string, so it
                    // still takes a slot in the list.
                    JSONObject json = array.optJSONObject(i);

                    if(json == null) continue;

                    itemPictureUrls.add(json.optString("strImagePath", ""));
                }

                // A new adapter replaces the pager's content on each reply, built from however
                // many paths were collected, possibly none.
                ItemPicturesViewPagerAdapter adapter = new ItemPicturesViewPagerAdapter(getContext(), itemPictureUrls);
                viewPager.setAdapter(adapter);
            }
        }
        else{
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean visible) {
        // Same detach guard as the completion handler, since the activity is needed to find the
        // progress bar.
        if (getActivity() == null) return;

        int rootContainerId;
        switch (mRootNavigation) {
            case Constants.NAV_HOME:
                rootContainerId = R.id.home_nav_progress_bar;
                break;
            case Constants.NAV_SEARCH:
                rootContainerId = R.id.search_nav_progress_bar;
                break;
            case Constants.NAV_CART:
                rootContainerId = R.id.cart_nav_progress_bar;
                break;
            case Constants.NAV_WISHLIST:
                rootContainerId = R.id.wishlist_nav_progress_bar;
                break;
            default:
                rootContainerId = 0;
        }

        ProgressBar progressBar = getActivity().findViewById(rootContainerId);
        progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void fetchItemImages(int itemId) {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // The item id goes out as intItemID alongside the company id, and the reply comes back
        // tagged get_item_images.
        params.put("intItemID", itemId);

        HttpRequest request = new HttpRequest("get_item_images", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    private void updateToolbarTitle() {
        int rootTitlebarId;
        switch (mRootNavigation) {
            case Constants.NAV_HOME:
                rootTitlebarId = R.id.toolbar_home;
                break;
            case Constants.NAV_SEARCH:
                rootTitlebarId = R.id.toolbar_search;
                break;
            case Constants.NAV_CART:
                rootTitlebarId = R.id.toolbar_cart;
                break;
            case Constants.NAV_WISHLIST:
                rootTitlebarId = R.id.toolbar_wishlist;
                break;
            default:
                rootTitlebarId = 0;
        }

        // Called from onCreateView after mRootNavigation is read, so it blanks the right tab's
        // toolbar title for this screen.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(rootTitlebarId);
        toolbar.setTitle("");
    }
}
