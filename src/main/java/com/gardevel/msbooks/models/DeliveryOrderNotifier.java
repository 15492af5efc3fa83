/*
 * Sends two delivery-order events, a status change and a reload request, to registered listeners.
 * It calls each listener synchronously, in registration order.
 */
package com.gardevel.msbooks.models;

import java.util.ArrayList;

public class DeliveryOrderNotifier {
	private ArrayList<DeliveryOrderListener> mListeners = new ArrayList<DeliveryOrderListener>();
	
	/**
	 * A listener already present is not added again, so it is called once per event.
	 */
	public void addDeliveryOrderListener(DeliveryOrderListener listener) {
		if(!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeDeliveryOrderListener(DeliveryOrderListener listener) {
		if(mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
	
	public void notifyDeliveryOrderStateChanged() {
		// Listeners must not register or unregister during a callback, or this for-each throws
		// ConcurrentModificationException.
		for(DeliveryOrderListener listener : mListeners) {
			listener.onDeliveryOrderStatusChanged();
		}
	}

	public void notifyReloadDeliveryOrders() {
		for(DeliveryOrderListener listener : mListeners) {
			listener.onReloadDeliveryOrders();
		}

	}

		public static interface DeliveryOrderListener {
		public void onDeliveryOrderStatusChanged();
		public void onReloadDeliveryOrders();
	}
}
