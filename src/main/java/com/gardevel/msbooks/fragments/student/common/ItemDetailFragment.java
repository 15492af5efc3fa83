/*
 * Shows one item's detail screen inside one of the app's tabs. The item and tab come in through
 * the fragment arguments, and the header, price, description, wishlist button and PDF preview row
 * are drawn from that item when the view is built. A get_items request then fetches the server's
 * fuller copy, and its reply rebuilds the attribute rows and the strip of related items. The tab
 * constant picks which toolbar, progress bar and navigation actions in the host activity this
 * screen uses. Wishlist membership is kept in sync through a listener that is registered in
 * onCreate and removed in onDestroy.
 */
package com.gardevel.msbooks.fragments.student.common;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.Wishlist;
import com.gardevel.msbooks.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailFragment extends ItemCommonActionsFragment implements View.OnClickListener, Wishlist.WishlistChangeListener {
    /**
     * Starts as the item passed in the arguments and is replaced by the server's copy when a
     * get_items reply parses; click handlers read it when tapped, so they see whichever copy is
     * current.
     */
    private Item mItem;
    private LinearLayout mAttributesSection;
    private LinearLayout mRelatedItemsSection;
    private LinearLayout mRelatedItemsList;
    private ImageButton mWishlistButton;
    private LinearLayout mPreviewPDFLayout;
    /**
     * One of the Constants.NAV_* values, set by the screen that opened this one; it picks the
     * tab's toolbar, progress bar and picture-screen action.
     */
    private int mRootNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so the app-wide wishlist calls onWishlistChanged
        // only while this fragment is alive.
        MyApplication.getInstance().getWishlist().addOnWishlistChangeListner(this);

        mItem = getArguments().getParcelable("argItem");
        mRootNavigation = getArguments().getInt("argRootNavigation");

        // Fetch the item's full details from the server.
        fetchItemDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate as well, so a first display sends two
        // get_items requests; each reply rebuilds the sections, which is why the populate methods
        // clear their containers first.
        fetchItemDetails();
    }

    private void fetchItemDetails() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intID", mItem.getId());

        HttpRequest request = new HttpRequest("get_items", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {

        if(response != null){

            // Only get_items replies are handled here; any other tag is passed on to the parent
            // class's handler.
            if(response.getTag().equals("get_items")){
                if(response.getError() != null){
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get item details.");
                    return;
                }

                ArrayList<Item> items = new ArrayList<>();
                JSONArray array = response.getDataArray();
                // An empty result keeps the current item and leaves both sections as they were.
                if(array.length() == 0){
                    return;
                }

                // Only the first valid entry is used
                for(int i = 0; i < array.length(); i++){
                    JSONObject json = (JSONObject)array.opt(i);

                    if(json == null) continue;
                    try {
                        // If parsing throws, mItem keeps its previous value, and the break below
                        // still ends the loop, so later entries are not tried.
                        mItem = new Item(json);
                    } catch (JSONException e) {}

                    break;
                }

                // These write into the section views looked up in onCreateView; the header, price
                // and description are not redrawn by a reply.
                populateItemAttributes();
                populateRelatedItems();
            }
            else{
                super.onHttpCompletion(response);
            }

        }
        else{
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener(this);
    }

    @Override
    public void onWishlistChanged() {
        updateWishlistButtonState();
    }

    /**
     * Rebuilds the horizontal strip of related-item covers from mItem; the section stays hidden
     * unless at least one cover was added, so an empty list shows no header.
     */
    void populateRelatedItems(){

        mRelatedItemsSection.setVisibility(View.GONE);
        mRelatedItemsList.removeAllViews();

        ArrayList<Item> items = mItem.getRelatedItems();
        for(Item item : items){

            View itemCoverView = LayoutInflater.from(getContext()).inflate(R.layout.item_item_cover, null);

            ImageView coverImageView = (ImageView)itemCoverView.findViewById(R.id.coverImageView);
            TextView titleLabel = (TextView)itemCoverView.findViewById(R.id.titleLabel);
            TextView priceLabel = (TextView)itemCoverView.findViewById(R.id.priceLabel);

            ImageButton trashImageButton = (ImageButton)itemCoverView.findViewById(R.id.trashImageButton);
            ImageButton wishlistImageButton = (ImageButton)itemCoverView.findViewById(R.id.heartImageButton);
            ImageButton cartImageButton = (ImageButton)itemCoverView.findViewById(R.id.addToCartImageButton);

            // The cover's own action buttons are hidden, so the only interaction is the tap on the
            // whole cover set below.
            trashImageButton.setVisibility(View.GONE);
            wishlistImageButton.setVisibility(View.GONE);
            cartImageButton.setVisibility(View.GONE);

            titleLabel.setText(item.getDescription());
            priceLabel.setText(item.getUnit()+AppUtils.formatNumber(item.getPrice(), "#.##"));

            // An empty thumbnail URL loads the placeholder directly; otherwise the placeholder
            // shows until the remote image arrives.
            if (item.getThumbnailImageUrl().isEmpty()) {
                Picasso.get().load(R.drawable.image_placeholder).into(coverImageView);
            } else {
                Picasso.get().load(item.getThumbnailImageUrl()).placeholder(R.drawable.image_placeholder).into(coverImageView);
            }

            int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Each cover takes a third of the screen width, e.g. 1080 pixels gives 360, so about
            // three covers fit across before the 5-pixel side margins.
            int width = deviceWidth/3;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            // need to define left, top, right and bottom margin
            layoutParams.setMargins(5, 0, 5, 0);

            itemCoverView.setLayoutParams(layoutParams);

            // The Item is stored on the view's tag so the click handler reads the tapped cover's
            // item back from the view.
            itemCoverView.setTag(item);
            itemCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item)view.getTag();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("argItem", item);
                    // A related item opens in this screen's own tab.
                    bundle.putInt("argRootNavigation", mRootNavigation);

                    Navigation.findNavController(view).navigate(R.id.ItemDetails_to_ItemDetails, bundle);
                }
            });

            mRelatedItemsList.addView(itemCoverView);
        }

        if(items.size() > 0) {
            mRelatedItemsSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row per attribute, title left and value right, in the map's iteration order;
     * entries with empty values get no row, and the container is cleared first so repeated replies
     * don't stack rows.
     */
    void populateItemAttributes(){
        mAttributesSection.removeAllViews();

        for(String key : mItem.getAttributes().keySet()) {

            String value = mItem.getAttributes().get(key);
            if (value.isEmpty()) continue;

            LinearLayout attributeLayout = new LinearLayout(getContext());
            attributeLayout.setPadding(10, 10, 10, 10);
            attributeLayout.setOrientation(LinearLayout.HORIZONTAL);
            attributeLayout.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            attributeLayout.setLayoutParams(layoutParams);

            TextView titleLable = new TextView(getContext());
            titleLable.setTextColor(getResources().getColor(R.color.greyTextColor));
            titleLable.setText(key);
            // A fixed 300-pixel title width lines the values up in one column across rows.
            titleLable.setWidth(300);
            titleLable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView valueLabel = new TextView(getContext());
            valueLabel.setTextColor(getResources().getColor(R.color.greyTextColor));
            valueLabel.setText(value);
            valueLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            attributeLayout.addView(titleLable);
            attributeLayout.addView(valueLabel);

            mAttributesSection.addView(attributeLayout);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything set here comes from mItem as it is now, which is the argument copy unless a
        // reply has already replaced it.
        View view = inflater.inflate(R.layout.fragment_item_detail, null);

        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

        TextView titleLabel = (TextView)view.findViewById(R.id.titleLabel);
        TextView subtitleLabel = (TextView)view.findViewById(R.id.subtitleLabel);
        TextView priceLabel = (TextView)view.findViewById(R.id.priceLabel);

        if (mItem.getThumbnailImageUrl().isEmpty()) {
            Picasso.get().load(R.drawable.image_placeholder).into(imageView);
        } else {
            Picasso.get().load(mItem.getThumbnailImageUrl()).placeholder(R.drawable.image_placeholder).into(imageView);
        }

        // The picture opens the item's pictures in this tab.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("argItemId", mItem.getId());
                args.putInt("argRootNavigation", mRootNavigation);
                // navigationRoot supplies the action id that belongs to the current tab's graph.
                Navigation.findNavController(v).navigate(navigationRoot(), args);
            }
        });

        titleLabel.setText(mItem.getCategory());
        subtitleLabel.setText(mItem.getSubCategory());

        DecimalFormat formatter = new DecimalFormat("#.##");
        // The "#.##" pattern drops trailing zeros and keeps at most two decimals, so 12.0 shows as
        // "12" and 12.499 as "12.5", each after the unit text.
        priceLabel.setText(mItem.getUnit()+formatter.format(mItem.getPrice()));

        LinearLayout descriptionSection = (LinearLayout)view.findViewById(R.id.descriptionSection);
        // An empty description hides its whole section instead of showing a blank label.
        if(!mItem.getDescription().isEmpty()){
            TextView descriptionLabel = (TextView)view.findViewById(R.id.descriptionLabel);
            descriptionLabel.setText(mItem.getDescription());

        }
        else{
            descriptionSection.setVisibility(View.GONE);
        }

        // Kept as fields because populateItemAttributes and populateRelatedItems fill them when a
        // reply arrives.
        mAttributesSection = (LinearLayout)view.findViewById(R.id.attributesSection);
        mRelatedItemsSection = (LinearLayout)view.findViewById(R.id.relatedItemsSection);
        mRelatedItemsList = (LinearLayout)view.findViewById(R.id.relatedItemsList);

        Button addToCartButton = (Button) view.findViewById(R.id.addToCartButton);
        addToCartButton.setOnClickListener(this);
	    
        mWishlistButton = (ImageButton)view.findViewById(R.id.wishlistButton);
        mWishlistButton.setOnClickListener(this);

        mPreviewPDFLayout = (LinearLayout)view.findViewById(R.id.previewPDFLayout);
        mPreviewPDFLayout.setClickable(true);
        mPreviewPDFLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes characters outside the allowed set, such as a space becoming
                // %20, while keeping URL structure characters and '%', so escapes already in the
                // URL are not escaped again.
                String url = Uri.encode(mItem.getBookPreviewPdfUrl(), "@#&=*+-_.,:!?()/~'%");
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);
            }
        });

        // The preview row appears only for a non-null, non-empty PDF URL on the item as it is when
        // the view is built.
        if (mItem.getBookPreviewPdfUrl() == null || mItem.getBookPreviewPdfUrl().isEmpty()) {
            mPreviewPDFLayout.setVisibility(View.GONE);
        } else {
            mPreviewPDFLayout.setVisibility(View.VISIBLE);
        }

        // Needs mWishlistButton from the lookup above, so it must come after it.
        updateWishlistButtonState();

        updateToolbarTitle();

        return view;
    }

    @Override
    public void showProgressBar(boolean visible) {
        int rootContainerId;
        // Maps the tab constant to that tab's progress bar in the host activity, the same mapping
        // that updateToolbarTitle uses for toolbars.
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
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToCartButton:
                onItemToCart(mItem, true, "");
                break;

            case R.id.wishlistButton:
                // The button's selected state mirrors wishlist membership, so this passes the
                // opposite: add when not selected, remove when selected.
                onItemToWishlist(mItem, !mWishlistButton.isSelected());
                break;
        }
    }

    private void updateWishlistButtonState() {
        Wishlist wishlist = MyApplication.getInstance().getWishlist();
        // Selected means the item id is in the app-wide wishlist; this runs when the view is built
        // and on every wishlist change.
        mWishlistButton.setSelected(wishlist.isWishlistItem(mItem.getId()));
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

        // Blanks the current tab's toolbar title while this screen is shown.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(rootTitlebarId);
        toolbar.setTitle("");
    }

    /**
     * Home, search and wishlist each have their own action id to the pictures screen, since each
     * tab has its own navigation graph.
     */
    private int navigationRoot() {
        switch (mRootNavigation) {
            case Constants.NAV_HOME:
                return R.id.action_item_detail_dest_to_itemPicturesFragment;
            case Constants.NAV_SEARCH:
                return R.id.action_item_detail_dest_to_itemPicturesFragment2;
            case Constants.NAV_WISHLIST:
                return R.id.action_item_detail_dest_to_itemPicturesFragment3;
            default:
                return 0;
        }
    }
}
