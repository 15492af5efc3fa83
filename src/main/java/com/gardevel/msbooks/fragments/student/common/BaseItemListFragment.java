/*
 * Loads a list of items over HTTP once per fragment instance and shows them in a two-column grid.
 * Subclasses supply the layout through onCreateView(inflater), the query through getRequestParams
 * and the click target through navigate. onCreate registers for wishlist changes and builds the
 * adapter before the fetch starts. onHttpCompletion fills the adapter or shows the empty label,
 * and hands any reply not tagged "get_items" to the inherited cart and wishlist handling. Item
 * taps go to navigate, while heart and cart taps go to the inherited actions.
 */
package com.gardevel.msbooks.fragments.student.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.BaseItemListAdapter;
import com.gardevel.msbooks.adapters.ItemListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.GridSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.Wishlist;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseItemListFragment extends ItemCommonActionsFragment implements HttpAgent.HttpListener, Wishlist.WishlistChangeListener, BaseItemListAdapter.ItemClickListener {

    private TextView mNoRecordFoundLabel;
    protected ItemListAdapter mItemListAdapter;
    protected ProgressBar mProgressBar;

    private RecyclerView mRecyclerView;

    public BaseItemListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered here and removed in onDestroy, so for the fragment's whole life any wishlist
        // change redraws the grid, including the heart state of each cell.
        MyApplication.getInstance().getWishlist().addOnWishlistChangeListner(this);

        mItemListAdapter = new ItemListAdapter();
        mItemListAdapter.setRightButton(Constants.HEART_BUTTON);
        mItemListAdapter.setItemClickListener(this);

        // Runs in onCreate rather than onCreateView, so a view rebuilt from the back stack reuses
        // the adapter already filled instead of fetching again.
        fetchItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must contain recyclerView; noRecordsFoundLabel may be missing, which
        // is why every later use of it is null-checked.
        View view = onCreateView(inflater);

        mNoRecordFoundLabel = view.findViewById(R.id.noRecordsFoundLabel);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mItemListAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The first argument repeats the span count of 2 given to the GridLayoutManager above and
        // has to change with it.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 30, true));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener(this);
    }

    @Override
    public void onWishlistChanged() {
        mItemListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveItem(View v, int position) {

    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        if (response != null) {
            // Only the list fetch is handled here; wishlist and cart replies fall through to the
            // parent's handler.
            if (response.getTag().equals("get_items")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get category items.");
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    if (mNoRecordFoundLabel != null) {
                        mNoRecordFoundLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    if (mNoRecordFoundLabel != null) {
                        mNoRecordFoundLabel.setVisibility(View.INVISIBLE);
                    }

                    ArrayList<Item> items = new ArrayList<>();
                    JSONArray jsonArray = response.getDataArray();
                    // An empty array keeps the adapter's earlier items and only swaps the grid for
                    // the empty label.
                    if (jsonArray.length() > 0) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            if (jsonObject != null) {
                                try {
                                    // An entry that fails to parse is dropped, so one bad record
                                    // does not empty the list; for example, 5 entries with 1 bad
                                    // one give 4 cells.
                                    Item item = new Item(jsonObject);
                                    items.add(item);
                                }
                                catch (JSONException e) {
                                    // skip items that cannot be parsed
                                }
                            }
                        }

                        // If every entry failed to parse, this sets an empty list while the grid
                        // stays visible and the label stays hidden.
                        mItemListAdapter.setItems(items);
                    } else {
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        if (mNoRecordFoundLabel != null) {
                            mNoRecordFoundLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                super.onHttpCompletion(response);
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    /**
     * Subclass hook that opens the detail view; the default does nothing, so item taps have no
     * effect unless it is overridden.
     */
    protected void navigate(View v, Bundle arguments) {

    }

    @Override
    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclass hook returning the inflated layout; the default null is not usable by onCreateView
     * above.
     */
    protected View onCreateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void onClickItem(View v, int position) {

        Item item = mItemListAdapter.getItem(position);

        Bundle arguments = new Bundle();
        // The tapped Item reaches navigate inside a Bundle under the key "argItem".
        arguments.putParcelable("argItem", item);

        navigate(v, arguments);
    }

    @Override
    public void onAddItemToCart(View v, int position) {
        // Grid taps always add with empty remarks.
        onItemToCart(mItemListAdapter.getItem(position), true, "");
    }

    @Override
    public void onItemToWishList(View v, int position, boolean selected) {
        onItemToWishlist(mItemListAdapter.getItem(position), selected);
    }

    // region Private Methods

    private void fetchItems() {
        // The tag "get_items" is what routes the reply to the first branch of onHttpCompletion;
        // the parameters are null unless a subclass overrides getRequestParams.
        HttpRequest httpRequest = new HttpRequest("get_items", HttpRequest.Method.GET, getRequestParams());
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    // endregion

    // region Protected Methods

    protected Map getRequestParams() {
        return null;
    }

    // endregion
}
