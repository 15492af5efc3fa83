/*
 * Shows a teacher's appointments and lets the teacher approve or reject them through the server.
 * The list request, both actions and their replies share one HttpAgent listener, onHttpCompletion,
 * which tells them apart by the response tag. A successful approve or reject shows a dialog whose
 * OK button reloads the list. The adapter holds the current list, so a position from a row
 * callback picks the appointment shown at that row, and the activity's toolbar gains a reload item
 * while this fragment is resumed.
 */
package com.gardevel.msbooks.fragments.teacher.home.appointments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.TeacherAppointmentsListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.TeacherAppointment;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAppointmentsFragment extends Fragment implements HttpAgent.HttpListener, TeacherAppointmentsListAdapter.AppointmentClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Gets its adapter and layout manager only when a list reply arrives, so it has neither until
     * then.
     */
    RecyclerView recyclerView;

    /**
     * Created once in onCreate and reused for every reload; each successful reply replaces its
     * whole list.
     */
    private TeacherAppointmentsListAdapter mTeacherAppointmentsListAdapter;
    private KProgressHUD mProgressHud;
    /**
     * The activity's toolbar, not one from this fragment's layout; onCreate needs the activity's
     * view to contain toolbar_home, otherwise this stays null and onResume throws.
     */
    private Toolbar mToolbar;

    public TeacherAppointmentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTeacherAppointmentsListAdapter = new TeacherAppointmentsListAdapter();

        // Row buttons call back into the accept, reject and click methods below.
        mTeacherAppointmentsListAdapter.setAppointmentClickListener(this);

        mToolbar = getActivity().findViewById(R.id.toolbar_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View teacherAppointmentsFragmentView = inflater.inflate(R.layout.fragment_teacher_appointments, container, false);

        recyclerView = teacherAppointmentsFragmentView.findViewById(R.id.recyclerViewTeacherAppointments);

        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        int userId = sharedPreferences.getInt("userId", -1);

        // With no stored user (default -1) nothing is requested, and the list stays empty until a
        // reload.
        if (userId != -1) {
            fetchTeacherAppointments();
        }

        return teacherAppointmentsFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload item and its click listener are added on every resume, and on every pause the
        // item goes and the clicks go back to the home tab, whose own items (Login) stay. The
        // reload item therefore shows only while this fragment is in front, and it is not added a
        // second time after returning.
        mToolbar.inflateMenu(R.menu.menu_teacher_appointments);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // requireParentFragment below throws if this fragment has no parent, and the cast throws
        // ClassCastException if the grandparent fragment does not implement
        // Toolbar.OnMenuItemClickListener.
        mToolbar.getMenu().removeItem(R.id.reloadTeacherAppointments);
        // The nav host's parent is the home tab (a BaseEntityFragment), which handles Login.
        mToolbar.setOnMenuItemClickListener((Toolbar.OnMenuItemClickListener) requireParentFragment().getParentFragment());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the reload item is handled; while this fragment is the listener, other toolbar
        // items, such as the home tab's, do nothing here.
        if (item.getItemId() == R.id.reloadTeacherAppointments) {
            fetchTeacherAppointments();
        }
        return false;
    }

    /**
     * Sends the list request, whose reply comes back later in onHttpCompletion under the tag
     * get_teacher_appointments; if no user is stored, -1 is sent as the teacher ID.
     */
    private void fetchTeacherAppointments() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intTeacherUserID", sharedPreferences.getInt("userId", -1));

        HttpRequest request = new HttpRequest("get_teacher_appointments", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * Runs once for each request this fragment started; the tag picks the branch, and a tag
     * matching none of the three is ignored. A null response gets one generic alert whatever the
     * request was, so the message cannot name the action.
     */
    @Override
    public void onHttpCompletion(HttpResponse response) {
        // The reply can arrive after the fragment has left its activity, which every step needs.
        if (getActivity() == null) return;

        if (response != null) {
            if (response.getTag().equals("get_teacher_appointments")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get teacher appointments list.");
                } else {
                    ArrayList<TeacherAppointment> teacherAppointments = new ArrayList<>();

                    JSONArray dataArray = response.getDataArray();

                    // Rows keep server order; a row whose JSON read or TeacherAppointment
                    // constructor throws JSONException is left out, so the list can be shorter
                    // than dataArray.
                    for (int index = 0; index < dataArray.length(); index++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = dataArray.getJSONObject(index);
                            teacherAppointments.add(new TeacherAppointment(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter and a new LinearLayoutManager are set again on every successful
                    // reply, which replaces the whole displayed list.
                    mTeacherAppointmentsListAdapter.setTeacherAppointments(teacherAppointments);
                    recyclerView.setAdapter(mTeacherAppointmentsListAdapter);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
            }else if (response.getTag().equals("approve_appointment")) {

                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to approve the appointment.");
                } else {
                    // Only the OK button reloads; if the dialog is dismissed any other way, the
                    // list keeps showing the appointment as it was before approval.
                    final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);

                    materialAlertDialogBuilder
                            .setTitle("Success")
                            .setMessage("Appointment Approved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    fetchTeacherAppointments();
                                }
                            })
                            .show();
                }
            }else if (response.getTag().equals("cancel_appointment")) {

                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to cancel the appointment.");
                } else {
                    // Same flow as approval: OK reloads the list.
                    final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);

                    materialAlertDialogBuilder
                            .setTitle("Success")
                            .setMessage("Appointment Cancelled.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    fetchTeacherAppointments();
                                }
                            })
                            .show();
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to get complete the request.");
        }
    }

    /**
     * Approves the appointment at this adapter position, taken from the list currently shown; the
     * reply is handled under approve_appointment. The user ID goes as intUserID here, while the
     * list request sends it as intTeacherUserID.
     */
    @Override
    public void onAcceptAppointment(View view, int position) {
        TeacherAppointment teacherAppointment = mTeacherAppointmentsListAdapter.getTeacherAppointment(position);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);


        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intUserID", sharedPreferences.getInt("userId", -1));
        params.put("intAppointmentID", teacherAppointment.appointmentID);

        HttpRequest request = new HttpRequest("approve_appointment", HttpRequest.Method.POST, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * Rejects through cancel_appointment with the same parameters as approval plus a fixed cancel
     * remark; the reply is handled under that tag.
     */
    @Override
    public void onRejectAppointment(View view, int position) {
        TeacherAppointment teacherAppointment = mTeacherAppointmentsListAdapter.getTeacherAppointment(position);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);


        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intUserID", sharedPreferences.getInt("userId", -1));
        params.put("intAppointmentID", teacherAppointment.appointmentID);
        params.put("strCancelRemarks", "Disapproved By Teacher");

        HttpRequest request = new HttpRequest("cancel_appointment", HttpRequest.Method.POST, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    @Override
    public void onTeacherAppointmentClicked(View view, int position) {
        TeacherAppointment teacherAppointment = mTeacherAppointmentsListAdapter.getTeacherAppointment(position);
    }

    /**
     * Each call builds and shows a new non-cancellable HUD and keeps only the latest one in
     * mProgressHud, so hideProgressHud dismisses only that one.
     */
    private void showProgressHud(String message) {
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
        // Null until a HUD has been shown, so hiding first does nothing.
        if (mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        if (show) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }
}
