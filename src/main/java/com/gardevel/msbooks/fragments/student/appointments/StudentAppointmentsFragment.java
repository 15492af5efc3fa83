/*
 * Shows the logged-in student's appointments in a list. When the view is built and a user id is
 * stored in the shared preferences, a GET request goes out through HttpAgent with this fragment as
 * listener. onHttpCompletion turns the JSON array of the reply into StudentAppointment objects,
 * gives them to the adapter made in onCreate and attaches adapter, layout manager and row spacing
 * to the list. showProgressBar is the listener's hook for showing or hiding a non-cancellable
 * spinner.
 */
package com.gardevel.msbooks.fragments.student.appointments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.StudentAppointmentsListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.StudentAppointment;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAppointmentsFragment extends Fragment implements HttpAgent.HttpListener {
    RecyclerView mRecyclerView;
    StudentAppointmentsListAdapter mStudentAppointmentsListAdapter;

    private KProgressHUD mProgressHud;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once here, so it outlives views rebuilt by onCreateView.
        mStudentAppointmentsListAdapter = new StudentAppointmentsListAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student_appointments, null);
        mRecyclerView = rootView.findViewById(R.id.appointmentsRecyclerView);

        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // -1 is the default when no "userId" key is stored, meaning no user has logged in; then no
        // request is sent and the list stays empty.
        int userId = prefs.getInt("userId", -1);

        if (userId != -1) fetchStudentAppointments();

        return rootView;
    }

    private void fetchStudentAppointments() {
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("intCompanyID", Constants.COMPANY_ID);
        // The query pairs the company id with the stored student id, which is read again here
        // rather than passed in.
        queryParams.put("intStudentUserID", prefs.getInt("userId", -1));

        HttpRequest httpRequest = new HttpRequest("get_student_appointments", HttpRequest.Method.GET, queryParams);

        // This fragment is the listener, so the reply is expected in onHttpCompletion.
        HttpAgent ha = new HttpAgent(httpRequest, this);
        ha.start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A null response means no reply was obtained at all; server-side failures arrive as a
        // non-null response whose getError is set.
        if (response == null){
            AppUtils.showAlert(getActivity(), "Error", "Unable to get complete the request.");
        }
        else {
            // Only replies tagged with this request's name are handled; any other tag is ignored.
            if (response.getTag().equals("get_student_appointments")){
                if (response.getError() != null){
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get teacher appointments list.");
                } else {
                    ArrayList<StudentAppointment> appointments = new ArrayList<>();

                    JSONArray data = response.getDataArray();

                    for (int i = 0; i < data.length(); i++){
                        // A malformed element is logged and skipped, so one bad entry does not
                        // drop the rest of the list.
                        try {
                            JSONObject obj = data.getJSONObject(i);
                            StudentAppointment appointment = new StudentAppointment(obj);
                            appointments.add(appointment);
                        } catch (JSONException je){
                            je.printStackTrace();;
                        }
                    }

                    mStudentAppointmentsListAdapter.setStudentAppointments(appointments);

                    // Adapter and layout manager are attached only once data arrives, so until
                    // then the list has neither.
                    mRecyclerView.setAdapter(mStudentAppointmentsListAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.addItemDecoration(new RowSpacingItemDecoration(20));
                }
            }

        }
    }

    private void showProgressHud(String message){
        // The spinner cannot be cancelled and dims the screen behind it by half; the message goes
        // in the details line under the fixed "Please wait" label.
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(message)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud(){
        // Does nothing when no spinner has been created yet.
        if (mProgressHud != null) mProgressHud.dismiss();
    }


    @Override
    public void showProgressBar(boolean visibility) {
        // true shows a spinner with an empty details line, false dismisses the last one shown.
        if (visibility) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }
}
