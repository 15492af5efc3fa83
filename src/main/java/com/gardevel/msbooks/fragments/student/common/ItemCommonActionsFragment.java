/*
 * Sends wishlist and cart add or remove requests for the user whose id is stored under "userId" in
 * the "msbooks_prefs" preferences. When no id is stored, the wanted action is kept as a single
 * PendingOperation and the user is offered RegistrationActivity. If that activity returns request
 * code 200 with result code 200, the operation is replayed. Each request carries the Item in its
 * userInfo map. onHttpCompletion reads that Item back to update the app-wide wishlist or cart, so
 * local state changes only after the server reports success.
 */
package com.gardevel.msbooks.fragments.student.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ItemCommonActionsFragment extends Fragment implements HttpAgent.HttpListener {

    // region Nested Class

    private class PendingOperation {
        /**
         * Codes stored in type; a value outside these four makes execute do nothing.
         */
        public static final int ADD_TO_WISHLIST = 0;
        public static final int REMOVE_FROM_WISHLIST = 1;
        public static final int ADD_TO_CART = 2;
        public static final int REMOVE_FROM_CART = 3;

        private Item item;
        private String itemRemarks;
        private int type;

        public PendingOperation(Item item, String itemRemarks, int type) {
            this.item = item;
            this.itemRemarks = itemRemarks;
            this.type = type;
        }

        /**
         * Replays through the same protected methods, which read userId again; if it is still -1,
         * the login dialog appears once more and a new pending operation replaces this one.
         */
        public void execute() {
            switch (this.type) {
                case ADD_TO_WISHLIST:
                    onItemToWishlist(this.item, true);
                    break;
                case REMOVE_FROM_WISHLIST:
                    onItemToWishlist(this.item, false);
                    break;
                case ADD_TO_CART:
                    onItemToCart(this.item, true, this.itemRemarks);
                    break;
                case REMOVE_FROM_CART:
                    onItemToCart(this.item, false, this.itemRemarks);
                    break;
            }
        }
    }

    // endregion

    // region Private Data Members

    private PendingOperation mPendingOperation;

    // endregion

    // region Public Methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is both the request code passed to startActivityForResult and the result code
        // expected back; any other outcome, such as the user backing out, discards the pending
        // operation.
        if (requestCode == 200 && resultCode == 200) {
            // Listeners are told about the new user before the replay, so their state is current
            // when the request reply arrives.
            MyApplication.getInstance().getCurrentUser().notifyUserStateChanged();

            if (mPendingOperation != null) {
                // The operation is not cleared here; a successful reply clears it in
                // onHttpCompletion.
                mPendingOperation.execute();
            }
        } else {
            mPendingOperation = null;
        }
    }

    // endregion

    // region Protected Methods

    protected void onItemToWishlist(Item item, boolean addToWishlist) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // -1 is the default for a missing key and stands for no signed-in user.
        int userId = sharedPreferences.getInt("userId", -1);

        if (userId == -1) {
            // Only one operation is kept, so a second tap before signing in overwrites the first.
            mPendingOperation = new PendingOperation(item, "", addToWishlist ? PendingOperation.ADD_TO_WISHLIST : PendingOperation.REMOVE_FROM_WISHLIST);

            new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle("Confirmation")
                    .setMessage("You need to Register or Login before adding Items in the Wishlist. Do you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(intent, 200);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Declining drops the stored action, so a later sign-in replays
                            // nothing.
                            mPendingOperation = null;
                        }
                    })
                    .show();
        } else {
            Map parameters = new HashMap();
            parameters.put("intUserID", sharedPreferences.getInt("userId", -1));
            parameters.put("intItemID", item.getId());

            // user info
            Map userInfo = new HashMap();
            // This map travels with the request and returns in the response, which lets the reply
            // handler update the local wishlist with this exact Item.
            userInfo.put("item", item);

            // The tag selects the matching branch in onHttpCompletion.
            HttpRequest httpRequest = new HttpRequest(addToWishlist ? "add_user_wishlist_item" : "delete_user_wishlist_item", HttpRequest.Method.POST, parameters, userInfo, "");
            HttpAgent httpAgent = new HttpAgent(httpRequest, this);
            httpAgent.start();
        }
    }

    protected void onItemToCart(Item item, boolean addToCart, String remarks) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        int userId = sharedPreferences.getInt("userId", -1);

        if (userId == -1) {
            mPendingOperation = new PendingOperation(item, remarks, addToCart ? PendingOperation.ADD_TO_CART : PendingOperation.REMOVE_FROM_CART);

            new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle("Confirmation")
                    .setMessage("You need to Register or Login before adding Items in the Cart. Do you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                            startActivityForResult(intent, 200);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mPendingOperation = null;
                        }
                    })
                    .show();
        } else {
            // The duplicate check applies only to adds and uses the local cart, so no request is
            // sent for an item already held.
            if (addToCart && MyApplication.getInstance().getCart().itemAlreadyExists(item)) {
                new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle("Information")
                        .setMessage("Item already exists in your cart.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                Map parameters = new HashMap();
                parameters.put("intUserID", sharedPreferences.getInt("userId", -1));
                parameters.put("intItemID", item.getId());
                parameters.put("strItemRemarks", remarks);
                if (addToCart) {
                    // Quantity is sent only on add and is always 1.
                    parameters.put("dblItemQty", 1);
                }

                // user info
                Map userInfo = new HashMap();
                userInfo.put("item", item);
                // Remarks come back with the reply so the local cart entry keeps them.
                userInfo.put("strItemRemarks", remarks);

                HttpRequest httpRequest = new HttpRequest(addToCart ? "add_user_cart_item" : "delete_user_cart_item", HttpRequest.Method.POST, parameters, userInfo, "");
                HttpAgent httpAgent = new HttpAgent(httpRequest, this);
                httpAgent.start();
            }
        }
    }

    /**
     * This does no login prompt. It sends a delete only when the local cart holds the item, using
     * the stored userId or -1, and otherwise does nothing.
     */
    protected void removeItemFromCart(Item item, String remarks) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        if (MyApplication.getInstance().getCart().itemAlreadyExists(item)) {
            Map parameters = new HashMap();
            parameters.put("intUserID", sharedPreferences.getInt("userId", -1));
            parameters.put("intItemID", item.getId());
            parameters.put("strItemRemarks", remarks);

            // user info
            Map userInfo = new HashMap();
            // No remarks key is put here, so the reply's userInfo holds only the Item.
            userInfo.put("item", item);

            HttpRequest httpRequest = new HttpRequest("delete_user_cart_item", HttpRequest.Method.POST, parameters, userInfo, "");
            HttpAgent httpAgent = new HttpAgent(httpRequest, this);
            httpAgent.start();
        }
    }

    // endregion

    // region HttpAgent.HttpListener implementation

    @Override
    public void showProgressBar(boolean show) {

    }

    /**
     * On success, each tag updates the local wishlist or cart from the Item stored in userInfo.
     * Errors only raise an alert. Unrecognised tags are ignored. A reply that arrives after the
     * fragment has left its activity still updates the shared wishlist or cart, without alerts.
     */
    @Override
    public void onHttpCompletion(HttpResponse response) {
        if (response != null) {
            if (response.getTag().equals("add_user_wishlist_item")) {
                if (response.getError() != null) {
                    if (getActivity() != null) AppUtils.showAlert(getActivity(), "Error", "Unable to add item in Wishlist.");
                } else {
                    // Clearing after a successful reply stops a later sign-in result from
                    // replaying an action that already went through.
                    if (mPendingOperation != null) {
                        mPendingOperation = null;
                    }

                    Item item = getItemFromResponse(response);
                    if (item != null) {
                        // The Item comes from the request's userInfo, not from the server data; if
                        // it is missing, the local wishlist is left unchanged but the success
                        // message still shows.
                        MyApplication.getInstance().getWishlist().addItem(item);
                    }

                    // Inside this branch the error is already null, so the success message is the
                    // one shown.
                    showAlertDialog(response.getError() == null ? "Item has been added to your wishlist" : "Error while adding item to your wishlist");
                }
            } else if (response.getTag().equals("delete_user_wishlist_item")) {
                if (response.getError() != null) {
                    if (getActivity() != null) AppUtils.showAlert(getActivity(), "Error", "Unable to remove item from Wishlist.");
                } else {
                    if (mPendingOperation != null) {
                        mPendingOperation = null;
                    }

                    Item item = getItemFromResponse(response);
                    if (item != null) {
                        MyApplication.getInstance().getWishlist().removeItem(item.getId());
                    }

                    showAlertDialog(response.getError() == null ? "Item has been removed from your wishlist" : "Error while removing item from your wishlist");
                }
            } else if (response.getTag().equals("add_user_cart_item")) {
                if (response.getError() != null) {
                    if (getActivity() != null) AppUtils.showAlert(getActivity(), "Error", "Unable to add item in Cart.");
                } else {
                    if (mPendingOperation != null) {
                        mPendingOperation = null;
                    }

                    Item item = getItemFromResponse(response);
                    String remarks = getItemRemarksFromResponse(response);
                    if (item != null) {
                        // Remarks are whatever the add request stored, for example "" for a grid
                        // tap.
                        MyApplication.getInstance().getCart().addItemToCart(item, remarks);
                    }

                    showAlertDialog(response.getError() == null ? "Item has been added to your cart" : "Error while adding item to your cart");
                }
            } else if (response.getTag().equals("delete_user_cart_item")) {
                if (response.getError() != null) {
                    if (getActivity() != null) AppUtils.showAlert(getActivity(), "Error", "Unable to remove item from Cart.");
                } else {
                    if (mPendingOperation != null) {
                        mPendingOperation = null;
                    }

                    Item item = getItemFromResponse(response);
                    if (item != null) {
                        // Removal is keyed by the Item object here, while the wishlist removal
                        // above uses item.getId().
                        MyApplication.getInstance().getCart().removeItemFromCart(item);
                    }

                    showAlertDialog(response.getError() == null ? "Item has been removed from your cart" : "Error while removing item from your cart");
                }
            }
        } else {
            if (getActivity() != null) AppUtils.showAlert(getActivity(), "Error", "Unable to complete user request.");
        }
    }

    // endregion

    // region Private Methods

    private void showAlertDialog(String message) {
        // A reply that arrives after the fragment leaves its activity has already updated local
        // state; only the dialog is skipped.
        if (getActivity() == null) return;

        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private Item getItemFromResponse(HttpResponse response) {
        // Returns null on an error or a missing userInfo map, and callers then skip the local
        // update.
        if (response.getError() == null) {
            Map userInfo = response.getUserInfo();
            if (userInfo != null) {
                return (Item) userInfo.get("item");
            }
        }

        return null;
    }

    private String getItemRemarksFromResponse(HttpResponse response) {
        if (response.getError() == null) {
            Map userInfo = response.getUserInfo();
            if (userInfo != null) {
                // Null if the request stored no remarks key; "" only on an error or a missing map.
                return (String) userInfo.get("strItemRemarks");
            }
        }

        return "";
    }

    // endregion
}
