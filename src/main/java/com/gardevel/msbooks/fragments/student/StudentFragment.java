/*
 * Builds the student's entity fragment: newInstance stores layout, toolbar and navigation host ids
 * plus a name in the argument bundle, and getRootDestinations names the five destinations of the
 * student's main sections for the base class.
 */
package com.gardevel.msbooks.fragments.student;

import android.os.Bundle;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;

import java.util.HashSet;
import java.util.Set;

public class StudentFragment extends BaseEntityFragment {
    @Override
    protected Set<Integer> getRootDestinations() {
        Set<Integer> topLevelDestinations = new HashSet<>();
        topLevelDestinations.add(R.id.student_home_dest);
        topLevelDestinations.add(R.id.cart_dest);
        topLevelDestinations.add(R.id.search_dest);
        topLevelDestinations.add(R.id.wishlist_dest);
        topLevelDestinations.add(R.id.orderListkFragment);

        return topLevelDestinations;
    }

    /**
     * The values travel in the argument Bundle, which Android keeps when it recreates the
     * fragment, unlike constructor parameters.
     */
    public static StudentFragment newInstance(int layoutId, int toolbarId, int navHostId, String fragName){
        StudentFragment sf =  new StudentFragment();
        Bundle args = new Bundle();
        args.putInt("layout_key", layoutId);
        args.putInt("toolbar_key", toolbarId);
        args.putInt("nav_host_key", navHostId);
        args.putString("frag_name_key", fragName);
        sf.setArguments(args);
        return sf;
    }
}
