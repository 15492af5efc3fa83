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
     * Three values are stored as ints and the fragment name as a string, each under a fixed key.
     * Renaming a key breaks whatever reads these arguments back.
     */
    public static StudentFragment newInstance(int layoutKey, int toolbarKey, int navHostKey, String fragNameKey){
        StudentFragment sf =  new StudentFragment();
        Bundle args = new Bundle();
        args.putInt("layout_key", layoutKey);
        args.putInt("toolbar_key", toolbarKey);
        args.putInt("nav_host_key", navHostKey);
        args.putString("frag_name_key", fragNameKey);
        sf.setArguments(args);
        return sf;
    }
}
