/*
 * Every request goes out through an HttpAgent with this fragment as listener, and onHttpCompletion
 * picks its branch by the response tag, which is the request name, so a new request needs a
 * matching tag branch there. Opening the form is a chain over shared state: openScheduleForm
 * stores the target schedule in mFormSchedule and asks for classes, the classes reply fills
 * mClasses and asks for subjects, and the subjects reply fills mSubjects and builds the form. The
 * add, update and cancel replies each end in a success dialog whose OK fetches the list again.
 * Teacher-scoped requests send the user id stored in the "msbooks_prefs" preferences.
 */
package com.gardevel.msbooks.fragments.teacher.home.schedules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.TeacherSchedulesListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.TeacherSchedule;
import com.gardevel.msbooks.models.TeacherScheduleClass;
import com.gardevel.msbooks.models.TeacherScheduleSubject;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the logged-in teacher's schedules and lets the teacher add one, or reschedule or cancel
 * one from its row. Adding and rescheduling use the same form, whose class and subject lists are
 * loaded each time it opens. A progress HUD shows while requests run.
 */
public class TeacherSchedulesFragment extends Fragment implements HttpAgent.HttpListener, TeacherSchedulesListAdapter.ScheduleClickListener {

    /**
     * Set in onCreateView; it gets its adapter and layout manager only when a get_teacher_schedule
     * reply succeeds, so it stays empty until then.
     */
    RecyclerView recyclerView;

    /**
     * Created once in onCreate, so it outlives each view that onCreateView inflates; row clicks
     * come back to onTeacherScheduleClicked here.
     */
    private TeacherSchedulesListAdapter mTeacherSchedulesListAdapter;
    /**
     * The HUD from the latest showProgressHud call; hideProgressHud dismisses this one.
     */
    private KProgressHUD mProgressHud;

    /**
     * Filled from the get_classes reply and read by showScheduleForm for the class spinner and for
     * matching a rescheduled schedule's classId.
     */
    private ArrayList<TeacherScheduleClass> mClasses = new ArrayList<>();
    /**
     * Filled from the get_subjects reply, which is requested only after the classes arrive, so
     * both lists are current when the form is built.
     */
    private ArrayList<TeacherScheduleSubject> mSubjects = new ArrayList<>();
    /**
     * The schedule the open form reschedules, or null when the form adds a new one.
     */
    private TeacherSchedule mFormSchedule;

    public TeacherSchedulesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTeacherSchedulesListAdapter = new TeacherSchedulesListAdapter();

        mTeacherSchedulesListAdapter.setScheduleClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View teacherSchedulesFragmentView = inflater.inflate(R.layout.fragment_teacher_schedules, container, false);

        recyclerView = teacherSchedulesFragmentView.findViewById(R.id.recyclerViewTeacherSchedules);

        Button addSchedule = teacherSchedulesFragmentView.findViewById(R.id.addSchedule);
        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null makes the form add a new schedule rather than reschedule one.
                openScheduleForm(null);
            }
        });

        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        int userId = sharedPreferences.getInt("userId", -1);

        // With no stored user id (the -1 default), no request is made and the list stays empty.
        if (userId != -1) {
            fetchTeacherSchedules();
        }

        return teacherSchedulesFragmentView;
    }

    /**
     * The schedules of the logged-in teacher, looked up by the teacher's login user id.
     */
    private void fetchTeacherSchedules() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        // -1 goes out if no user id is stored; onCreateView checks for that before calling, but
        // the reload after a success dialog does not.
        params.put("intUserID", sharedPreferences.getInt("userId", -1));

        // The request name is also the tag onHttpCompletion matches to fill the list.
        HttpRequest request = new HttpRequest("get_teacher_schedule", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * Opens the form once the classes and then the subjects have arrived: get_classes, then
     * get_subjects, then the form. The requests run one after another so only one HUD shows.
     */
    private void openScheduleForm(TeacherSchedule schedule) {
        // Kept in a field because the form is built later, from the get_subjects reply; opening
        // the form again before that reply arrives replaces the target.
        mFormSchedule = schedule;

        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);

        // The get_classes success branch continues the chain with fetchSubjects.
        HttpRequest request = new HttpRequest("get_classes", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    private void fetchSubjects() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);

        // Called only from the get_classes success branch; its reply opens the form.
        HttpRequest request = new HttpRequest("get_subjects", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * The plain form: class, subject, date, time from, time to and place. When rescheduling it
     * starts with the schedule's own values, and saving sends update_teacher_schedule instead of
     * add_teacher_schedule.
     */
    private void showScheduleForm() {
        // A final copy for the Save handler, which runs later; a later openScheduleForm call
        // changing the field does not retarget this form.
        final TeacherSchedule schedule = mFormSchedule;
        // No parent: the dialog gives the view its container.
        View form = LayoutInflater.from(getContext()).inflate(R.layout.form_teacher_schedule, null);

        final Spinner classSpinner = form.findViewById(R.id.scheduleClassSpinner);
        final Spinner subjectSpinner = form.findViewById(R.id.scheduleSubjectSpinner);
        final EditText dateField = form.findViewById(R.id.scheduleDateField);
        final EditText timeFromField = form.findViewById(R.id.scheduleTimeFromField);
        final EditText timeToField = form.findViewById(R.id.scheduleTimeToField);
        final EditText placeField = form.findViewById(R.id.schedulePlaceField);

        // ArrayAdapter labels each entry with its toString(); the spinner holds this very list,
        // which the next classes reply replaces rather than changes.
        ArrayAdapter<TeacherScheduleClass> classAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mClasses);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);

        ArrayAdapter<TeacherScheduleSubject> subjectAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mSubjects);
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(subjectAdapter);

        if (schedule != null) {
            // Selects by id rather than position; with duplicate ids the last match wins, and with
            // no match the spinner stays on its first entry.
            for (int index = 0; index < mClasses.size(); index++) {
                if (mClasses.get(index).identifier.equals(schedule.classId)) {
                    classSpinner.setSelection(index);
                }
            }
            for (int index = 0; index < mSubjects.size(); index++) {
                if (mSubjects.get(index).identifier.equals(schedule.subjectId)) {
                    subjectSpinner.setSelection(index);
                }
            }
            // The text fields start from the schedule's stored values, formatted by AppUtils.
            dateField.setText(AppUtils.getDate(schedule.scheduleDate));
            timeFromField.setText(AppUtils.getTime(schedule.timeFrom));
            timeToField.setText(AppUtils.getTime(schedule.timeTo));
            placeField.setText(schedule.teacherLocation);
        }

        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(schedule == null ? "Add Schedule" : "Reschedule")
                .setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // getSelectedItem() is null when the list is empty, which sends an empty
                        // id below.
                        TeacherScheduleClass scheduleClass = (TeacherScheduleClass) classSpinner.getSelectedItem();
                        TeacherScheduleSubject scheduleSubject = (TeacherScheduleSubject) subjectSpinner.getSelectedItem();
                        // Trimmed once and reused as the prefix of both time values.
                        String date = dateField.getText().toString().trim();

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

                        // Named as the schedule's own fields; times carry the date, as in the
                        // schedule ("yyyy-MM-dd HH:mm").
                        Map<String, Object> params = new HashMap<>();
                        params.put("intCompanyID", Constants.COMPANY_ID);
                        params.put("intUserID", sharedPreferences.getInt("userId", -1));
                        if (schedule != null) {
                            // Only an update names the schedule; without intID the request is the
                            // add form's.
                            params.put("intID", schedule.identifier);
                        }
                        params.put("intClassID", scheduleClass == null ? "" : scheduleClass.identifier);
                        params.put("intSubjectID", scheduleSubject == null ? "" : scheduleSubject.identifier);
                        params.put("dtScheduleDate", date);
                        // A date field D and time field T send "D T"; an empty time field still
                        // sends the date plus a trailing space.
                        params.put("dtScheduleTimeFrom", date + " " + timeFromField.getText().toString().trim());
                        params.put("dtScheduleTimeTo", date + " " + timeToField.getText().toString().trim());
                        params.put("strTeacherLocation", placeField.getText().toString().trim());

                        // One POST for both cases; the name chosen here is the tag whose branch
                        // handles the reply.
                        HttpRequest request = new HttpRequest(schedule == null ? "add_teacher_schedule" : "update_teacher_schedule", HttpRequest.Method.POST, params);
                        // The outer instance, since this inside the anonymous listener is the
                        // click listener.
                        HttpAgent httpAgent = new HttpAgent(request, TeacherSchedulesFragment.this);
                        httpAgent.start();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void cancelSchedule(TeacherSchedule schedule) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intUserID", sharedPreferences.getInt("userId", -1));
        // The row's schedule id names which schedule to cancel.
        params.put("intID", schedule.identifier);

        // Sent straight from the choice dialog, with no further confirmation.
        HttpRequest request = new HttpRequest("cancel_teacher_schedule", HttpRequest.Method.POST, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * A success dialog whose OK reloads the list, so the changed schedule shows its new state.
     */
    private void showSuccessAndReload(String message) {
        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Success")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The list reloads only through OK; dismissing the dialog another way
                        // leaves the list as it was.
                        fetchTeacherSchedules();
                    }
                })
                .show();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {

        // A null response gets the generic alert below, without telling which request it was.
        if (response != null) {
            // Tags are compared in this order, and a tag matching none is ignored.
            if (response.getTag().equals("get_teacher_schedule")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get teacher schedules list.");
                } else {
                    ArrayList<TeacherSchedule> teacherSchedules = new ArrayList<>();

                    JSONArray dataArray = response.getDataArray();

                    // An entry that fails to parse is logged and skipped; the other entries still
                    // show.
                    for (int index = 0; index < dataArray.length(); index++) {
                        try {
                            teacherSchedules.add(new TeacherSchedule(dataArray.getJSONObject(index)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter gets the new list before it is attached, so the first bind
                    // already sees it.
                    mTeacherSchedulesListAdapter.setTeacherSchedules(teacherSchedules);
                    recyclerView.setAdapter(mTeacherSchedulesListAdapter);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
            } else if (response.getTag().equals("get_classes")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get classes.");
                } else {
                    // A new list rather than clear(), so a spinner adapter built from the previous
                    // list is left as it was.
                    mClasses = new ArrayList<>();
                    JSONArray dataArray = response.getDataArray();
                    for (int index = 0; index < dataArray.length(); index++) {
                        try {
                            mClasses.add(new TeacherScheduleClass(dataArray.getJSONObject(index)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Next link of the form chain; an error above ends the chain and no form
                    // opens.
                    fetchSubjects();
                }
            } else if (response.getTag().equals("get_subjects")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get subjects.");
                } else {
                    mSubjects = new ArrayList<>();
                    JSONArray dataArray = response.getDataArray();
                    for (int index = 0; index < dataArray.length(); index++) {
                        try {
                            mSubjects.add(new TeacherScheduleSubject(dataArray.getJSONObject(index)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Last link: both lists are filled and mFormSchedule still holds the target.
                    showScheduleForm();
                }
            } else if (response.getTag().equals("add_teacher_schedule")) {
                if (response.getError() != null) {
                    // Shows the server's reason with the message; the cancel branch below shows
                    // none.
                    AppUtils.showAlert(getActivity(), "Error", "Unable to add the schedule. " + response.getError().getReason());
                } else {
                    showSuccessAndReload("Schedule Added.");
                }
            } else if (response.getTag().equals("update_teacher_schedule")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to reschedule. " + response.getError().getReason());
                } else {
                    showSuccessAndReload("Schedule Updated.");
                }
            } else if (response.getTag().equals("cancel_teacher_schedule")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to cancel the schedule.");
                } else {
                    showSuccessAndReload("Schedule Cancelled.");
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    /**
     * Only the row's button acts: it offers rescheduling (the form, filled in) or cancelling.
     * A tap elsewhere on the row does nothing.
     */
    @Override
    public void onTeacherScheduleClicked(View view, int position) {
        // NO_POSITION comes when the tapped row is no longer bound to an adapter position, so no
        // schedule can be looked up.
        if (view.getId() != R.id.btnRescheduleOrCancel || position == RecyclerView.NO_POSITION) {
            return;
        }
        // Final so the dialog's handlers, run later, still act on this schedule.
        final TeacherSchedule teacherSchedule = mTeacherSchedulesListAdapter.getTeacherSchedule(position);

        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Schedule")
                .setMessage("Reschedule or cancel the schedule of " + AppUtils.getDate(teacherSchedule.scheduleDate) + "?")
                .setPositiveButton("Reschedule", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Rescheduling runs the whole load chain again, so the form uses fresh
                        // class and subject lists.
                        openScheduleForm(teacherSchedule);
                    }
                })
                .setNegativeButton("Cancel Schedule", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        cancelSchedule(teacherSchedule);
                    }
                })
                .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void showProgressHud(String message) {
        // Each call builds a new HUD and points the field at it; setCancellable(false) means the
        // user cannot dismiss it, only hideProgressHud can.
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(message)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud() {
        // Null until a HUD has been shown, so an early hide does nothing.
        if (mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

    /**
     * Listener callback: true shows a HUD with an empty detail label, and false dismisses the last
     * one shown.
     */
    @Override
    public void showProgressBar(boolean show) {
        if (show) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }
}
