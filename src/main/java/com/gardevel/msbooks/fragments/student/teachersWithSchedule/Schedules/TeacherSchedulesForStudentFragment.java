/*
 * Lists one teacher's appointment schedules for a student and lets the student request a booking
 * on a slot. The teacher arrives as a parcelable argument in onCreate. Each time the view is
 * built, a GET request is sent, and its reply fills the adapter and attaches it to the list.
 * Tapping a slot's request action either offers registration when no user ID is stored or sends a
 * POST booking request. Both requests report back to the same onHttpCompletion, which tells them
 * apart by tag, and the progress HUD is driven through showProgressBar.
 */
package com.gardevel.msbooks.fragments.student.teachersWithSchedule.Schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.adapters.TeacherSchedulesForStudentListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Teacher;
import com.gardevel.msbooks.models.TeacherSchedule;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSchedulesForStudentFragment extends Fragment implements HttpAgent.HttpListener,
        TeacherSchedulesForStudentListAdapter.ScheduleClickListener  {
    // adapter for recycler view
    private TeacherSchedulesForStudentListAdapter mTeacherSchedulesForStudentListAdapter;

    // selected teacher
    private Teacher mTeacher;

    /**
     * Kept as a field because the list is wired to its adapter and layout manager only later, when
     * the schedule reply arrives in onHttpCompletion.
     */
    RecyclerView recyclerView;

    private KProgressHUD mProgressHud;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding a Teacher under "argTeacher"; the teacher list screen puts it
        // there when it navigates here.
        mTeacher = getArguments().getParcelable("argTeacher");
        // get adapter for the recycler view
        mTeacherSchedulesForStudentListAdapter = new TeacherSchedulesForStudentListAdapter();
        // Routes the adapter's per-row request taps back to
        // onRequestTeacherAppointmentForScheduleClicked.
        mTeacherSchedulesForStudentListAdapter.setScheduleClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_teacher_schedules, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerViewTeacherSchedules);
        Button addSchedule = view.findViewById(R.id.addSchedule);
        // Hidden here, so the shared schedules layout shows no add-schedule action on this screen.
        addSchedule.setVisibility(View.GONE);
        // fetch student schedules set by a given teacher
        fetchTeacherSchedulesForStudent();
        // return inflated view
        return view;
    }

    /*
    Get the student schedules set by a given teacher
    */
    private void fetchTeacherSchedulesForStudent() {
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);

        // Queries by the teacher's login user ID when it is non-empty and falls back to the
        // teacher ID otherwise, so exactly one of the two keys is sent.
        if(mTeacher.teacherLoginUserID.length() != 0) {
            params.put("intUserID", mTeacher.teacherLoginUserID);
        } else {
            params.put("intTeacherID", mTeacher.teacherId);
        }

        // The same string is matched against response.getTag() in onHttpCompletion to recognise
        // this reply.
        HttpRequest req = new HttpRequest("get_teacher_schedule", HttpRequest.Method.GET, params);
        (new HttpAgent(req, TeacherSchedulesForStudentFragment.this)).start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // The reply can arrive after the fragment has left its activity, which every step needs.
        if (getActivity() == null) return;
        if( response != null) {
            if(response.getTag().equals("get_teacher_schedule")) {
                if(response.getError() == null) {
                    ArrayList<TeacherSchedule> schedules = new ArrayList<>();
                    JSONArray dataArray = response.getDataArray();
                    // Entries that fail to parse are logged and skipped, so the list shows only
                    // the schedules that parsed; an empty array yields an empty list.
                    for(int i=0; i < dataArray.length(); i++) {
                        try {
                            JSONObject temp = dataArray.getJSONObject(i);
                            TeacherSchedule p = new TeacherSchedule(temp);
                            schedules.add(p);

                        } catch( JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // set adapter to show student schedules by a given teacher
                    mTeacherSchedulesForStudentListAdapter.setTeacherSchedules(schedules);
                    // set items in the recycler view
                    recyclerView.setAdapter(mTeacherSchedulesForStudentListAdapter);
                    //Configure layout for the recycler view
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                else {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get order list.");
                }
            } else if(response.getTag().equals("book_appointment")) {
                if(response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to request the appointment. " + response.getError().getReason());
                } else {
                    AppUtils.showAlert(getActivity(), "Success", "Appointment has been requested.");
                }
            }
        } else {
            // A null response gets a generic alert, whichever of the two requests it belonged to.
            AppUtils.showAlert(getActivity(), "Error", "Unable to get complete the request.");
        }
    }

    @Override
    public void onRequestTeacherAppointmentForScheduleClicked(View view, int position) {
        //get settings from the preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // A stored user ID of -1, or no stored ID at all, is treated as not logged in.
        int userId = prefs.getInt("userId", -1);
        if(userId == -1) {
            AlertDialog.Builder alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);
            alertDialog.setTitle("Confirmation")
                    .setMessage("You need to Register or Login before adding Items in the Cart. Do you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent regIntent = new Intent(getActivity(), RegistrationActivity.class);
                            // Registration is started for a result with request code 200; this
                            // path sends no booking request for the tapped slot.
                            startActivityForResult(regIntent, 200);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            // user is already logged in
            TeacherSchedule schedule = mTeacherSchedulesForStudentListAdapter.getTeacherSchedule(position);
            Map<String, Object> params = new HashMap<>();
            // Reads the stored ID again; it equals the userId already checked above.
            params.put("intStudentUserID", prefs.getInt("userId", -1));
            params.put("intScheduleID", schedule.identifier);
            // The "book_appointment" tag is what onHttpCompletion uses to route this reply to the
            // booking alerts.
            HttpRequest request = new HttpRequest("book_appointment", HttpRequest.Method.POST, params);
            (new HttpAgent(request, TeacherSchedulesForStudentFragment.this)).start();
        }

    }
    private void showProgressHud(String details) {
        // Each call builds and shows a new non-cancellable HUD and overwrites mProgressHud, so
        // hideProgressHud dismisses only the most recently shown one.
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(details)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud() {
        // Guards against a hide that arrives before any HUD was shown.
        if(mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

    /*
       Shows or hides the progress hud
     */
    @Override
    public void showProgressBar(boolean show) {
        if(show) {
            // An empty details label leaves only the "Please wait" title on the HUD.
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }
}
