/*
 * Shows a teacher's royalty rows and summary totals from one server request. fetchTeacherSales
 * zeroes four total fields and sends the request. onHttpCompletion later sums those fields over
 * the returned rows, writes them to the summary TextViews and hands the parsed rows to the list
 * adapter. The totals are fields because the reset and the sums happen in different calls.
 */
package com.gardevel.msbooks.fragments.teacher.home.salesReport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.TeacherSalesReportListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.TeacherSale;
import com.gardevel.msbooks.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSalesReportFragment extends Fragment implements HttpAgent.HttpListener {

    RecyclerView recyclerView;
    TextView txtTotalSales, txtTotalProfit, txtReceivedAmount, txtTotalAmount;

    private TeacherSalesReportListAdapter mTeacherSalesReportListAdapter;
    private KProgressHUD mProgressHud;
    /**
     * Running totals, zeroed by fetchTeacherSales and summed in onHttpCompletion.
     */
    int _totalSales;
    double _totalProfit, _openingBalance, _totalAmountPaid;
    /**
     * Shows at most two decimals and drops trailing zeros: 125.456 gives "125.46" and 125.0 gives
     * "125"; one instance is shared by all fragments of this class.
     */
    private static DecimalFormat REAL_FORMATTER = new DecimalFormat("0.##");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTeacherSalesReportListAdapter = new TeacherSalesReportListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_sales_report, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewTeacherSalesReport);
        txtTotalSales = view.findViewById(R.id.txtNumberOfSales);
        txtTotalProfit = view.findViewById(R.id.txtTotalProfit);
        txtReceivedAmount = view.findViewById(R.id.txtReceivedAmount);
        txtTotalAmount = view.findViewById(R.id.txtTotalAmount);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        int userId = sharedPreferences.getInt("userId", -1);

        // With no stored user (default -1) no request is made, and the summary and list keep
        // whatever the layout shows.
        if (userId != -1) {
            fetchTeacherSales();
        }
        return view;
    }

    /**
     * Zeroing first keeps a later fetch from adding onto the previous totals.
     */
    private void fetchTeacherSales() {
        _totalSales = 0;
        _totalProfit = 0;
        _openingBalance = 0;
        _totalAmountPaid = 0;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Map<String, Object> params = new HashMap<>();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intTeacherID", sharedPreferences.getInt("userId", -1));

        // The reply comes back to onHttpCompletion under the tag get_teacher_royalty.
        HttpRequest request = new HttpRequest("get_teacher_royalty", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // The reply can arrive after the fragment has left its activity, which every step needs.
        if (getActivity() == null) return;

        if (response != null) {
            // Only this tag is handled; replies with other tags are ignored, and a null response
            // gets a generic alert.
            if (response.getTag().equals("get_teacher_royalty")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get teacher sales report.");
                } else {

                    ArrayList<TeacherSale> teacherSales = new ArrayList<>();

                    JSONArray dataArray = response.getDataArray();

                    for (int index = 0; index < dataArray.length(); index++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = dataArray.getJSONObject(index);

                            TeacherSale teacherSale = new TeacherSale(jsonObject);

                            // The row fields are strings. The sales count sums consumedQuantity
                            // in whole units ("2.00" counts 2), profit sums totalComission, and
                            // the received amount sums amountPaid across all rows.
                            _totalSales = _totalSales + (int) Float.parseFloat(teacherSale.consumedQuantity);
                            // Each value is parsed as a float before being added to a double, so
                            // the sums carry float precision; "0.1" adds about 0.10000000149.
                            _totalProfit = _totalProfit + Float.parseFloat(teacherSale.totalComission);
                            // Not summed: each row overwrites it, so the opening balance of the
                            // last row that gets this far is used.
                            _openingBalance = Float.parseFloat(teacherSale.openingBalance);
                            _totalAmountPaid = _totalAmountPaid + Float.parseFloat(teacherSale.amountPaid);

                            teacherSales.add(teacherSale);
                        } catch (JSONException | NumberFormatException e) {
                            // A row that fails JSON parsing is logged and skipped. A number that
                            // fails to parse ends its row there: the row is not listed, and only
                            // its fields before that number are in the totals.
                            e.printStackTrace();
                        }
                    }

                    txtTotalSales.setText(String.valueOf(_totalSales));
                    txtTotalProfit.setText(REAL_FORMATTER.format(_totalProfit));
                    txtReceivedAmount.setText(REAL_FORMATTER.format(_totalAmountPaid));

                    // Balance owed is the opening balance plus profit minus what was received:
                    // opening "100", commissions "30" and "20", and payments "10" and "15" give
                    // 100 + 50 - 25 = 125.
                    double _totalAmount = _openingBalance + _totalProfit - _totalAmountPaid;

                    txtTotalAmount.setText(REAL_FORMATTER.format(_totalAmount));

                    // The adapter and a new layout manager are set on every successful reply.
                    mTeacherSalesReportListAdapter.setTeacherSales(teacherSales);
                    recyclerView.setAdapter(mTeacherSalesReportListAdapter);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to get complete the request.");
        }
    }


    /**
     * Each call shows a new non-cancellable HUD, and only the latest one is kept for dismissal.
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
