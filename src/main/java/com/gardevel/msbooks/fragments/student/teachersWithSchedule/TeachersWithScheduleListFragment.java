/*
 * Lists teachers who have appointment schedules and opens a chosen teacher's schedules. The GET
 * request is sent once in onCreate, before any view exists, and its reply fills the adapter
 * created just before it. onCreateView attaches that same adapter, so the list shows whether the
 * data arrives before or after the view. The search box filters the adapter as text changes, and a
 * row tap passes the Teacher to the schedules screen under "argTeacher".
 */
package com.gardevel.msbooks.fragments.student.teachersWithSchedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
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

public class TeachersWithScheduleListFragment extends Fragment implements HttpAgent.HttpListener {

    //adapter for recycler view
    TeacherListAdapter mTeachersListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the fetch starts so the reply always has an adapter to fill, even if it
        // arrives before onCreateView.
        mTeachersListAdapter = new TeacherListAdapter();
        // Runs once per fragment instance rather than per view, so rebuilding the view does not
        // send the request again.
        fetchTeachersWithSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_teachers_list, null);

        //listener for search filter
        SearchView searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every text change; returning false keeps the SearchView's default
                // handling.
                mTeachersListAdapter.filter(query);
                return false;
            }
        });

        //find the recycler view
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // handle click event on recycler view item
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(container.getContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The tapped position is looked up in the adapter, and the Teacher goes under the
                // key that TeacherSchedulesForStudentFragment reads in its onCreate.
                Teacher teacher = mTeachersListAdapter.getTeacher(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("argTeacher", teacher);
                NavController navController = Navigation.findNavController(view);
                navController.navigate(R.id.teachers_with_schedule_to_teacher_schedules_for_student, bundle);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        //set the adapter for recycler view
        recyclerView.setAdapter(mTeachersListAdapter);

        //add decoration and layout for recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        //return inflated view
        return view;
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        if (response != null) {
            // Only the teacher-list tag is handled; replies with any other tag are ignored without
            // an alert.
            if (response.getTag().equals("get_teachers_with_appointment_schedules")) {
                if (response.getError() == null) {
                    ArrayList<Teacher> teachers = new ArrayList<>();
                    JSONArray dataArray = response.getDataArray();
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            // Each element is cast to JSONObject, and entries whose Teacher
                            // parsing throws JSONException are logged and skipped.
                            JSONObject object = (JSONObject) dataArray.get(i);
                            Teacher teacher = new Teacher(object);
                            teachers.add(teacher);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The parsed list goes to the adapter that onCreateView attaches, whether or
                    // not the view exists yet.
                    mTeachersListAdapter.setTeachers(teachers);
                } else {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get teachers list.");
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        // Uses the progress bar in the host activity's layout, so the fragment must be attached
        // and that view must be present in the activity.
        ProgressBar progressBar = getActivity().findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void fetchTeachersWithSchedule() {
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // The same tag string is matched in onHttpCompletion to recognise this reply.
        HttpRequest request = new HttpRequest("get_teachers_with_appointment_schedules", HttpRequest.Method.GET, params);
        (new HttpAgent(request, this)).start();
    }
}
