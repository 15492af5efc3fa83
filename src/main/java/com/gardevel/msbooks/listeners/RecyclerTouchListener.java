/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. A GestureDetector
 * built in the constructor classifies the events: onInterceptTouchEvent feeds it and reports taps,
 * and the detector's own long-press callback reports long presses. It never consumes an event, so
 * children and scrolling still receive them.
 */
package com.gardevel.msbooks.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
	private ClickListener mClickListener;
	private GestureDetector mGestureDetector;
	
	public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
		mClickListener = clickListener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			
			// Returning true makes the detector's onTouchEvent return true on the up event of a
			// tap, which is what fires onClick below.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				View child = recycleView.findChildViewUnder(e.getX(), e.getY());
				if(child != null && clickListener != null) {
					clickListener.onLongClick(child, recycleView.getChildAdapterPosition(child));
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View child = rv.findChildViewUnder(e.getX(), e.getY());
		// The detector sees only events that land on a child while a listener is set. The position
		// can be RecyclerView.NO_POSITION if the child's adapter position is not known.
		if(child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
			mClickListener.onClick(child, rv.getChildAdapterPosition(child));
		}
		
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}
	
	public static interface ClickListener {
		void onClick(View view, int position);
		void onLongClick(View view, int position);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		
	}
}
