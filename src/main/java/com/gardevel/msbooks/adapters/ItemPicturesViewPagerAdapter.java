/*
 * Pages through item pictures in a ViewPager, creating one ImageView per URL. The ImageView is
 * loaded by Picasso and added to the container when the pager asks for it. Each view is removed
 * from the container when the pager destroys that page.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemPicturesViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls = new ArrayList<String>();

    public ItemPicturesViewPagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh ImageView is built for each page; views are not reused between pages.
        ImageView image = new ImageView(context);

        // fit() makes Picasso wait until the view has been measured, then scale the image to that
        // size, and centerCrop fills the page by cropping the overflow.
        Picasso.get().load(this.imageUrls.get(position)).fit().centerCrop().into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }
}
