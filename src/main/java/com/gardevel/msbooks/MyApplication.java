/*
 * Creates one shared instance of each model in onCreate and makes it reachable anywhere through
 * the static getInstance. It also holds a custom past-paper identifier and item that other code
 * sets. Setting the item calls every registered listener synchronously, in registration order, on
 * the caller's thread. Until onCreate has run, getInstance returns null and every model getter
 * returns null.
 */
package com.gardevel.msbooks;

import android.app.Application;

import com.gardevel.msbooks.models.Cart;
import com.gardevel.msbooks.models.DeliveryOrderNotifier;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.User;
import com.gardevel.msbooks.models.Wishlist;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and static, so any class can reach the application object without a
     * Context.
     */
    private static MyApplication mInstance;
    private Wishlist mWishlist;
    private Cart mCart;
    private User mUser;
    private DeliveryOrderNotifier mDeliveryOrderNotifier;
    /**
     * Holds each listener at most once, because add and remove first check contains, so equals
     * decides what counts as a duplicate.
     */
    private ArrayList<ApplicationDataChangeListener> mListeners;



    private String customPastPaperIdentifier;
    private Item customPastPaperItem;

    public String getCustomPastPaperIdentifier() {
        return customPastPaperIdentifier;
    }

    public void setCustomPastPaperIdentifier(String customPastPaperIdentifier) {
        this.customPastPaperIdentifier = customPastPaperIdentifier;
    }

    public Item getCustomPastPaperItem() {
        return customPastPaperItem;
    }

    /**
     * Listeners are notified on every call, even when the same item is set again or the item is
     * null.
     */
    public void setCustomPastPaperItem(Item customPastPaperItem) {
        this.customPastPaperItem = customPastPaperItem;
        notifyCustomPastPaperItemUpdated();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mInstance = this;
        mWishlist = new Wishlist();
        mCart = new Cart();
        mUser = new User();
        mDeliveryOrderNotifier = new DeliveryOrderNotifier();
        mListeners = new ArrayList<>();

    }

    public Wishlist getWishlist() {
        return mWishlist;
    }

    public Cart getCart() {
        return mCart;
    }

    public User getCurrentUser() {
        return mUser;
    }

    public DeliveryOrderNotifier getDeliveryOrderNotifier() {
        return mDeliveryOrderNotifier;
    }

    public static MyApplication getInstance(){
        return mInstance;
    }

    //<editor-fold desc="LISTENERS">
    public void addApplicationDataChangeListner( ApplicationDataChangeListener listener) {
        if(!mListeners.contains(listener)){
            mListeners.add(listener);
        }
    }

    /**
     * remove(Object) drops only the first equal element, which is the only one because adding
     * rejects duplicates.
     */
    public void removeApplicationDataChangeListner( ApplicationDataChangeListener listener) {
        if(mListeners.contains(listener)){
            mListeners.remove(listener);
        }
    }

    /**
     * A listener must not add or remove listeners inside its callback, because the for-each
     * iterator over the ArrayList would then throw ConcurrentModificationException.
     */
    private void notifyCustomPastPaperItemUpdated() {
        for( ApplicationDataChangeListener listener : mListeners){
            listener.onCustomPastPapperItemUpdated();
        }
    }

    public interface ApplicationDataChangeListener {
        void onCustomPastPapperItemUpdated();
    }
    //</editor-fold>
}
