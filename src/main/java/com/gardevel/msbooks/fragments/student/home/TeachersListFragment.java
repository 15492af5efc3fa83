/*
 * Lists the company's teachers, filters them as the user types, and opens a teacher's detail
 * screen when a row is tapped. onCreate builds the adapter and starts the "get_teachers" request
 * before any view exists. The reply therefore fills the same adapter that onCreateView later
 * attaches to the RecyclerView. The agent is given this fragment as its listener. onHttpCompletion
 * turns the JSON array into Teacher objects, and showProgressBar toggles the home progress bar in
 * the host activity.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.TeacherListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.listeners.RecyclerTouchListener;
import com.gardevel.msbooks.models.Teacher;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachersListFragment extends Fragment implements HttpAgent.HttpListener {

    /**
     * Created once in onCreate rather than per view, so the loaded teachers stay in it for as long
     * as the fragment instance lives.
     */
    TeacherListAdapter mTeachersListAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        mTeachersListAdapter = new TeacherListAdapter();

        // Runs once per fragment instance, not once per view, so rebuilding the view of the same
        // instance does not send the request again.
        fetchTeachers();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_teachers_list, null );

        SearchView searchView = view.findViewById( R.id.searchView );
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit( String s ) {

                // Returning false leaves submit to the SearchView's default action; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange( String newText ) {

                // Runs on every text change, including clearing the field; how the text is matched
                // is up to the adapter.
                mTeachersListAdapter.filter( newText );
                return false;
            }
        } );

        RecyclerView recyclerView = view.findViewById( R.id.recyclerView );

        // add row click listener on recycler view
        recyclerView.addOnItemTouchListener( new RecyclerTouchListener( container.getContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick( View view, int position ) {

                // get the selected teacher object
                Teacher teacher = mTeachersListAdapter.getTeacher( position );

                Bundle args = new Bundle();
                // The same "argTeacher" key that TeacherDetailFragment reads in its onCreate.
                args.putParcelable( "argTeacher", teacher );

                // navigate to teacher detail fragment
                Navigation.findNavController( view ).navigate( R.id.teacher_list_to_teacher_detail, args );
            }

            @Override
            public void onLongClick( View view, int position ) {

            }
        } ) );

        recyclerView.setAdapter( mTeachersListAdapter );
        recyclerView.setLayoutManager( new LinearLayoutManager( container.getContext() ) );
        // Passes 20 as the row spacing to the decoration.
        recyclerView.addItemDecoration( new RowSpacingItemDecoration( 20 ) );

        return view;
    }

    @Override
    public void onHttpCompletion( HttpResponse resp ) {

        if ( resp != null ) {

            // Matches the tag given in fetchTeachers; replies with other tags fall through with no
            // effect.
            if ( resp.getTag().equals( "get_teachers" ) ) {

                // On error no list is handed to the adapter, so it keeps what it held before.
                if ( resp.getError() != null ) {

                    AppUtils.showAlert( getActivity(), "Error", "Unable to get teachers list." );
                } else {

                    ArrayList<Teacher> teachers = new ArrayList<>();

                    JSONArray jsonArray = resp.getDataArray();

                    // An entry that throws JSONException, whether on lookup or in the Teacher
                    // constructor, is logged and skipped while the rest are still added. For
                    // example, 5 entries with one bad entry give 4 teachers.
                    for ( int i = 0; i < jsonArray.length(); i++ ) {

                        try {

                            JSONObject jsonObject = (JSONObject) jsonArray.get( i );
                            Teacher teacher = new Teacher( jsonObject );
                            teachers.add( teacher );
                        } catch ( JSONException e ) {

                            e.printStackTrace();
                        }
                    }

                    // The parsed list goes to the adapter in one call after the loop.
                    mTeachersListAdapter.setTeachers( teachers );
                }
            }
        } else {

            // A null response is reported as a failed request, which is separate from the error
            // case of a non-null reply.
            AppUtils.showAlert( getActivity(), "Error", "Unable to complete the request." );
        }
    }

    @Override
    public void showProgressBar( boolean value ) {

        // Looked up in the activity each time because the bar belongs to the host layout, not to
        // this fragment's view.
        ProgressBar bar = getActivity().findViewById( R.id.home_nav_progress_bar );
        bar.setVisibility( value ? View.VISIBLE : View.GONE );
    }

    private void fetchTeachers() {

        Map params = new HashMap();
        params.put( "intCompanyID", Constants.COMPANY_ID );

        // The tag "get_teachers" is what onHttpCompletion checks to recognise the reply. The only
        // parameter is the company id.
        HttpRequest httpRequest = new HttpRequest( "get_teachers", HttpRequest.Method.GET, params );
        HttpAgent httpAgent = new HttpAgent( httpRequest, this );
        httpAgent.start();
    }
}
