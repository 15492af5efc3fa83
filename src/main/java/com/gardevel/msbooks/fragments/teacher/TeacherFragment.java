/*
 * Supplies the teacher side's set of root navigation destinations to BaseEntityFragment, and
 * builds instances whose arguments carry a layout id, a toolbar id, a navigation host id and a
 * name.
 */
package com.gardevel.msbooks.fragments.teacher;

import android.os.Bundle;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;

import java.util.HashSet;
import java.util.Set;

public class TeacherFragment extends BaseEntityFragment {

    public TeacherFragment() {
    }

    @Override
    protected Set<Integer> getRootDestinations() {
        // A new set is built on each call, holding five destinations: teacher home, cart, search,
        // wishlist and the order list.
        Set<Integer> teacherRootDestinations = new HashSet<>();
        teacherRootDestinations.add(R.id.teacher_home_dest);
        teacherRootDestinations.add(R.id.cart_dest);
        teacherRootDestinations.add(R.id.search_dest);
        teacherRootDestinations.add(R.id.wishlist_dest);
        teacherRootDestinations.add(R.id.orderListkFragment);
        return teacherRootDestinations;
    }

    /**
     * Factory method to create new instance of TeacherFragment with given
     * arguments
     */
    public static TeacherFragment newInstance(
            int layoutId,                  // Layout Id for this fragment
            int toolbarId,                 // Id of the tool bar
            int navhostId,                 // Navigation host Id
            String fragmentName            // name of this fragment
    ) {
        TeacherFragment fragment = new TeacherFragment();
        Bundle args = new Bundle();
        // Each value is stored under a fixed string key, so whatever reads these arguments must
        // use the same key names.
        args.putInt("layout_key", layoutId);
        args.putInt("toolbar_key", toolbarId);
        args.putInt("nav_host_key", navhostId);
        args.putString("frag_name_key", fragmentName);
        fragment.setArguments(args);
        return fragment;
    }
}
