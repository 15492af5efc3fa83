/*
 * Holds the shopping cart as an ordered list of CartItem entries and tells registered listeners
 * after each change. Entries match by item id, and by remarks where given, so one item can appear
 * more than once with different remarks. getCartItems hands out the live list, and direct edits to
 * it notify no one.
 */
package com.gardevel.msbooks.models;

import com.gardevel.msbooks.MyApplication;

import java.util.ArrayList;

public class Cart {
	public interface CartChangeListener {
		public void onCartChanged();
	}
	
	private ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
	private ArrayList<CartChangeListener> mListeners = new ArrayList<CartChangeListener>();

	public void addOnCartChangeListner(CartChangeListener listener) {
		if(!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeOnCartChangeListener(CartChangeListener listener) {
		if(mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
	
	private void notifyChange() {
		// Listeners must not register or unregister inside onCartChanged, because changing
		// mListeners during this for-each throws ConcurrentModificationException.
		for(CartChangeListener listener : mListeners) {
			listener.onCartChanged();
		}
	}
	
	public boolean cartItemAlreadyExists(CartItem item) {
		for(int i = 0; i < mCartItems.size(); i++) {
			CartItem cartItem = mCartItems.get(i);
			
			String existingCartItemRemarks = cartItem.getRemarks();
			String itemRemarks = item.getRemarks();
			
			// Remarks compare ignoring case here, whereas addItemToCart compares them
			// case-sensitively.
			if(cartItem.getItem().getId() == item.getItem().getId() && existingCartItemRemarks.compareToIgnoreCase(itemRemarks) == 0) {
				return true;
			}
		}
		
		return false;
	}

	public boolean itemAlreadyExists(Item item) {
		for(int i = 0; i < mCartItems.size(); i++) {
			if(mCartItems.get(i).getItem().getId() == item.getId()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Matches by id only, returning the first entry for the item whatever its remarks.
	 */
	public CartItem getCartItemForItem(Item item) {
		if(!itemAlreadyExists(item)) {
			return null;
		}
		
		for(int i = 0; i < mCartItems.size(); i++) {
			CartItem cartItem = mCartItems.get(i);
			if(cartItem.getItem().getId() == item.getId()) {
				return cartItem;
			}
		}
		
		return null;
	}

	public void addItemToCart(final Item item, final String cartItemRemarks) {
		boolean itemAdded = false;
		
		for(int i = 0; i < mCartItems.size(); i++) {
			CartItem cartItem = mCartItems.get(i);
			String existingCartItemRemarks = cartItem.getRemarks();
			// With empty remarks, the first entry with the same id grows, even if it has remarks.
			// Otherwise both the id and the exact remarks must match. Example: adding remarks "A"
			// to a cart holding the item with "B" creates a new entry of quantity 1.
			if(cartItemRemarks.isEmpty()) {
				if(cartItem.getItem().getId() == item.getId()) {
					cartItem.setQuantity(cartItem.getQuantity()+1);
					itemAdded = true;
					break;
				}
			}
			else {
				if(cartItem.getItem().getId() == item.getId() && existingCartItemRemarks.compareTo(cartItemRemarks) == 0) {
					cartItem.setQuantity(cartItem.getQuantity()+1);
					itemAdded = true;
					break;
				}
			}
		}
		if(!itemAdded) {
			CartItem cartItem = new CartItem(item, 1);
			cartItem.setRemarks(cartItemRemarks);
			mCartItems.add(cartItem);
		}
		
		notifyChange();
	}

	public boolean addCartItems(ArrayList<CartItem> cartItems) {
		if(mCartItems.addAll(cartItems)) {
			notifyChange();
			return true;
		}
		return false;
	}
	
	/**
	 * Given an empty list, the cart is still cleared, but addAll returns false, so this returns
	 * false and listeners are not told.
	 */
	public boolean resetCartItems(ArrayList<CartItem> cartItems) {
		mCartItems.clear();
		
		if(mCartItems.addAll(cartItems)) {
			notifyChange();
			return true;
		}
		return false;
	}
	
	public void updateItemQuantity(Item item, int quantity) {
		int i;
		// Stops at the first entry with the item's id. If none matches, i equals the size and
		// nothing changes.
		for(i = 0; i < mCartItems.size(); i++) {
			if(mCartItems.get(i).getItem().getId() == item.getId()) {
				break;
			}
		}
		if(i!=mCartItems.size()) {
			CartItem cartItem = mCartItems.get(i);
			cartItem.setQuantity(quantity);
			notifyChange();
		}
	}

	public void removeAllCartItems() {
		mCartItems.clear();
		notifyChange();
	}

	public void removeItemFromCart(Item item) {
		int i;
		for(i = 0; i < mCartItems.size(); i++) {
			if(mCartItems.get(i).getItem().getId() == item.getId()) {
				break;
			}
		}
		if(i!=mCartItems.size()) {
			mCartItems.remove(i);
			notifyChange();
		}
	}

	public CartItem getCartItem(int position) {
		return mCartItems.get(position);
	}

	public ArrayList<CartItem> getCartItems() {
		return mCartItems;
	}

	public int getCartItemCount() {
		return mCartItems.size();
	}

	/**
	 * The entry whose id equals the custom past paper identifier counts once whatever its
	 * quantity, and other entries add their quantity. Example: that entry at 3 plus another at 2
	 * gives 3.
	 */
	public int getTotalItemsInCart() {
		int totalItems = 0;
		for(CartItem cartItem : mCartItems) {
			if(cartItem.getItem().getId() == Integer.parseInt(MyApplication.getInstance().getCustomPastPaperIdentifier())) {
				totalItems = totalItems+1;
			} else {
				totalItems = totalItems+cartItem.getQuantity();
			}
		}
		
		return totalItems;
	}
	
	public double getCartTotalAmount() {
		double totalAmount = 0;
		// Example: quantity 2 at price 150.0 adds 300.0.
		for(CartItem cartItem : mCartItems) {
			totalAmount = totalAmount+(cartItem.getQuantity()*cartItem.getItem().getPrice());
		}
		
		return totalAmount;
	}
}
