/*
 * Shows one teacher's detail screen on top of the shared item list base. onCreate reads the
 * teacher parcel from the arguments before the base class's onCreate runs. The teacher's name and
 * image then fill the header, and the teacher's id goes into the item request through
 * getRequestParams. Tapping an item opens the item detail screen, and items added to the cart
 * carry the teacher's name.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.student.common.BaseItemListFragment;
import com.gardevel.msbooks.models.Teacher;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class TeacherDetailFragment extends BaseItemListFragment {

    private Teacher mTeacher;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {

         // "argTeacher" is the key TeachersListFragment uses when a row is tapped. onCreateView,
         // onAddItemToCart, getRequestParams and the button listener all read mTeacher, so it is
         // set before super.onCreate.
         mTeacher = getArguments().getParcelable( "argTeacher" );

        // Assigned before super.onCreate, so the inherited field already holds the home progress
        // bar when the base class's onCreate runs.
        mProgressBar = getActivity().findViewById( R.id.home_nav_progress_bar );

        super.onCreate( savedInstanceState );
    }

    @Override
    protected View onCreateView( LayoutInflater inflater ) {

        // customize toolbar
        Toolbar mToolbar = getActivity().findViewById( R.id.toolbar_home );
        mToolbar.setTitle( "" );

        View view = inflater.inflate( R.layout.fragment_teacher_detail, null );

        // teacher name
        TextView titleTV = view.findViewById( R.id.teacherNameLabel );
        titleTV.setText( mTeacher.teacherName );

        // teacher image
        ImageView imageView = view.findViewById( R.id.imageView );
        // An empty path skips the Picasso load, and the ImageView keeps whatever its layout gives
        // it.
        if ( !(mTeacher.teacherImagePath.equals( "" )) ) {

            Picasso.get().load( mTeacher.teacherImagePath ).into( imageView );
        }

        // show schedules button
        Button mShowSchedulesBtn = view.findViewById( R.id.showSchedules );

        // The listener passes the same teacher parcel, under the same "argTeacher" key, to the
        // schedules screen.
        mShowSchedulesBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                // pass bundle to the fragment
                Bundle args = new Bundle();
                args.putParcelable( "argTeacher", mTeacher );

                Navigation.findNavController( view ).navigate( R.id.teacher_detail_to_teacher_schedules_for_student, args );
            }
        } );

        // set visibility to gone.
        mShowSchedulesBtn.setVisibility( View.GONE );

        return view;
    }

    @Override
    public void onAddItemToCart( View view, int position ) {

        // The position comes from the caller and is looked up in the inherited adapter; the
        // teacher's name is passed along with the item.
        onItemToCart( mItemListAdapter.getItem( position ), true, mTeacher.teacherName );
    }

    @Override
    protected Map getRequestParams() {

        Map params = new HashMap();
        params.put( "intCompanyID", Constants.COMPANY_ID );
        // The teacher's id goes under the supplier key, next to the fixed company id.
        params.put( "intSupplierID", mTeacher.teacherId );

        return params;
    }

    @Override
    protected void navigate( View view, Bundle args ) {

        // Adds the home-tab constant to the args the caller built, then moves to item detail.
        args.putInt( "argRootNavigation", Constants.NAV_HOME );

        // navigate to item detail fragment
        Navigation.findNavController( view ).navigate( R.id.teacher_detail_to_item_detail, args );
    }
}
