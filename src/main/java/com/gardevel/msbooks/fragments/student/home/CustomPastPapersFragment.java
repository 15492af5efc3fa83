/*
 * Lets a student narrow class, subject, paper and a from-to year range, then prices the pages and
 * posts the order to the cart. Loading is a chain of HTTP calls: each reply fills its picker,
 * selects the first entry and requests the next level, ending in a price calculation. Replies come
 * back through onHttpCompletion, which dispatches on the request tag. Turning a picker or toggling
 * the variant restarts the chain from that level. Adding to the cart reuses the remarks and page
 * total from the latest calculation, then reloads the whole cart.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPastPapersFragment extends Fragment implements HttpAgent.HttpListener, View.OnClickListener {
    
    Button addToCartButton;
    NumberPicker classPickerView, subjectPickerView, paperPickerView, fromPickerView, toPickerView;
    Button variantButton;
    TextView descriptionTextView, priceTextView;
    
    /**
     * Each list holds the last reply for its level; a picker's value is used directly as an index
     * into the matching list.
     */
    ArrayList<CPPClass> allClasses;
    ArrayList<CPPClassSubject> allClassSubjects;
    ArrayList<CPPClassSubjectPaper> allClassSubjectPapers;
    ArrayList<CPPClassSubjectPaperYearWisePaper> allYearWisePapers;
    ArrayList<CPPVariant> allVariants;
    /**
     * Current choice per level; null means that level has nothing loaded, which blanks the price
     * and blocks adding to the cart.
     */
    CPPClass selectedClass;
    CPPClassSubject selectedSubject;
    CPPClassSubjectPaper selectedPaper;
    CPPClassSubjectPaperYearWisePaper selectedFrom;
    CPPClassSubjectPaperYearWisePaper selectedTo;
    CPPVariant selectedVariant;
    /**
     * Page total and remarks stored by the last valid price calculation and reused when posting
     * the cart item.
     */
    int numberOfPages;
    String cartItemRemarks;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exactly two variants: index 0 is ALL and index 1 is PK. The toggle button switches
        // between them, and only the year request sends the chosen one.
        allVariants = new ArrayList<>();
        allVariants.add(CPPVariant.variantWithValue("ALL"));
        allVariants.add(CPPVariant.variantWithValue("PK"));
        selectedVariant = allVariants.get(0);
        // Starts the load chain while the fragment is being created; the class reply fills the
        // class picker and triggers the subject fetch.
        this.fetchCustomPastPaperClasses();
    }
    
    @Override
    public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Set Toolbar Title
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_home);
        toolbar.setTitle("Custom Past Papers");
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_past_papers, null);
        classPickerView = view.findViewById(R.id.customPastPaperClassPickerView);
        classPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new class only refetches subjects; the subject reply in turn fetches papers,
                // then years, so lower levels follow without extra calls here.
                selectedClass = CustomPastPapersFragment.this.allClasses.get(newVal);
                CustomPastPapersFragment.this.fetchCustomPastPaperClassSubjects();
            }
        });
        subjectPickerView = view.findViewById(R.id.customPastPaperSubjectPickerView);
        subjectPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedSubject = CustomPastPapersFragment.this.allClassSubjects.get(newVal);
                CustomPastPapersFragment.this.fetchCustomPastPaperClassSubjectPapers();
            }
        });
        paperPickerView = view.findViewById(R.id.customPastPaperPaperPickerView);
        paperPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedPaper = CustomPastPapersFragment.this.allClassSubjectPapers.get(newVal);
                CustomPastPapersFragment.this.fetchCustomPastPaperClassSubjectPaperYearsWisePaper();
            }
        });
        fromPickerView = view.findViewById(R.id.customPastPaperFromPickerView);
        fromPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // From and to need only a recalculation, since both pickers index the year list
                // already loaded.
                selectedFrom = CustomPastPapersFragment.this.allYearWisePapers.get(newVal);
                CustomPastPapersFragment.this.calculatePriceAndDetails();
            }
        });
        toPickerView = view.findViewById(R.id.customPastPaperToPickerView);
        toPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedTo = CustomPastPapersFragment.this.allYearWisePapers.get(newVal);
                CustomPastPapersFragment.this.calculatePriceAndDetails();
            }
        });
        variantButton = view.findViewById(R.id.customPastPaperVariantButton);
        variantButton.setOnClickListener(this);
        // The label follows the kept selectedVariant, so a recreated view shows the variant chosen
        // earlier.
        variantButton.setText((selectedVariant.title == "ALL")?"All Variants":"Pakistan Variant");
        descriptionTextView = view.findViewById(R.id.customPastPaperDescriptionLabel);
        priceTextView = view.findViewById(R.id.customPastPaperPriceLabel);
        addToCartButton = view.findViewById(R.id.customPastPaperAddToCartButton);
        addToCartButton.setOnClickListener(this);

        return view;
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customPastPaperVariantButton:
                // Switches to the other variant and reloads only the year list, because class,
                // subject and paper requests do not send the variant.
                if (selectedVariant.title == "ALL") {
                    selectedVariant = allVariants.get(1);
                } else {
                    selectedVariant = allVariants.get(0);
                }
                variantButton.setText((selectedVariant.title == "ALL")?"All Variants":"Pakistan Variant");
                this.fetchCustomPastPaperClassSubjectPaperYearsWisePaper();
                break;
            case R.id.customPastPaperAddToCartButton:
                this.addCustomPastPaperToCart();
                break;
        }
    }
    
    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Replies can arrive after the fragment has left its activity, and every step below needs
        // the activity.
        if (getActivity() == null) return;

        if (response != null) {
            // Each tag matches the name a fetch method gave its HttpRequest; a reply with any
            // other tag is ignored.
            if (response.getTag().equals("get_custom_paper_classes")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Unable to get custom past paper classes."
                    );
                } else {
                    this.populateCustomPastPaperClasses(response.getDataArray());
                }
            } else if (response.getTag().equals("get_custom_paper_class_subject")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Unable to get custom past paper class subjects."
                    );
                } else {
                    this.populateCustomPastPaperClassSubjects(response.getDataArray());
                }
            } else if (response.getTag().equals("get_custom_paper_class_subject_papers")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Unable to get custom past paper class subject papers."
                    );
                } else {
                    this.populateCustomPastPaperClassSubjectPapers(response.getDataArray());
                }
            } else if (response.getTag().equals("get_custom_paper_class_subject_year")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Unable to get custom past paper class subject paper years."
                    );
                } else {
                    this.populateCustomPastPaperClassSubjectPaperYearsWisePaper(response.getDataArray());
                }
            } else if (response.getTag().equals("add_user_cart_item")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Error while adding custom past paper to your cart"
                    );
                } else {
                    AppUtils.showAlert(getActivity(),
                      "Success",
                      "Custom Past Paper has been added to your cart"
                    );
                }
                // The cart is reloaded whether the add succeeded or failed, so the app-wide cart
                // is refreshed from the server either way.
                this.fetchCartItems();
            } else if (response.getTag().equals("get_user_cart")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(),
                      "Error",
                      "Unable to get user cart items."
                    );
                } else {
                    MyApplication application = MyApplication.getInstance();
                    JSONArray array = response.getDataArray();
                    ArrayList<CartItem> cartItems = new ArrayList<>();
                    // Entries that are not JSON objects or that CartItem cannot parse are skipped,
                    // and the remaining items replace the whole app cart.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject JSONItem = (JSONObject)array.opt(i);
                        if (JSONItem != null) {
                            try {
                                cartItems.add(new CartItem(JSONItem));
                            } catch (JSONException e) {}
                        }
                    }
                    application.getCart().resetCartItems(cartItems);
                }
            }
        } else {
            AppUtils.showAlert(getActivity(),
              "Error",
              "Unable to complete the request."
            );
        }
    }

    @Override
    public void showProgressBar(boolean visible) {
        if (getActivity() == null) return;
        ProgressBar progressBar = getActivity().findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility((visible)?View.VISIBLE:View.GONE);
    }
    
    private void fetchCustomPastPaperClasses() {
        Map<String, Object> data = new HashMap<>();
        // Every request here sends intCompanyID 1; each lower-level request adds the titles of the
        // levels above it.
        data.put("intCompanyID", "1");
        HttpRequest request = new HttpRequest("get_custom_paper_classes", HttpRequest.Method.GET, data);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    /**
     * Rebuilds the class list from each object's Class field, skipping entries that are not
     * objects.
     */
    private void populateCustomPastPaperClasses(JSONArray array) {
        this.allClasses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject JSONItem = (JSONObject)array.opt(i);
            if (JSONItem != null) {
                this.allClasses.add(CPPClass.classWithValue(JSONItem.optString("Class")));
            }
        }
        
        // With no classes, every selection is cleared and the chain stops; the class picker keeps
        // whatever it showed before.
        if (this.allClasses.isEmpty()) {
            this.selectedClass = null;
            this.selectedSubject = null;
            this.selectedPaper = null;
            this.selectedTo = null;
            this.selectedFrom = null;
            return;
        }
        
        // Picks the first class to match picker value 0, sets labels before widening the maximum,
        // then continues the chain with subjects.
        this.selectedClass = this.allClasses.get(0);
        classPickerView.setDisplayedValues(CPPClass.asPickerDataSource(this.allClasses));
        classPickerView.setWrapSelectorWheel(false);
        classPickerView.setMaxValue(this.allClasses.size() - 1);
        classPickerView.setValue(0);
        
        this.fetchCustomPastPaperClassSubjects();
    }
 
    private void fetchCustomPastPaperClassSubjects() {
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", "1");
        data.put("class", this.selectedClass.title);
        HttpRequest request = new HttpRequest("get_custom_paper_class_subject", HttpRequest.Method.GET, data);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    private void populateCustomPastPaperClassSubjects(JSONArray array) {
        // Shrinks the range to 0..0 with no labels first. NumberPicker reads a label by value
        // minus minimum, so a shorter new label array set under the old, wider range could be read
        // past its end.
        subjectPickerView.setDisplayedValues(null);
        subjectPickerView.setMaxValue(0);
        subjectPickerView.setMinValue(0);
        this.allClassSubjects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject JSONItem = (JSONObject)array.opt(i);
            if (JSONItem != null) {
                this.allClassSubjects.add(CPPClassSubject.subjectWithValue(JSONItem.optString("Subject")));
            }
        }
        
        // Clears the subject and everything below it, and blanks the price. The paper and year
        // pickers still show their old labels until they are next loaded.
        if (this.allClassSubjects.isEmpty()) {
            this.selectedSubject = null;
            this.selectedPaper = null;
            this.selectedTo = null;
            this.selectedFrom = null;
            this.calculatePriceAndDetails();
            return;
        }
        
        // Selects the first subject to match picker value 0, then continues the chain to papers
        // for this class and subject.
        this.selectedSubject = this.allClassSubjects.get(0);
        subjectPickerView.setDisplayedValues(CPPClassSubject.asPickerDataSource(this.allClassSubjects));
        subjectPickerView.setWrapSelectorWheel(false);
        subjectPickerView.setMaxValue(this.allClassSubjects.size() - 1);
        subjectPickerView.setMinValue(0);
        subjectPickerView.setValue(0);
        
        this.fetchCustomPastPaperClassSubjectPapers();
    }
    
    private void fetchCustomPastPaperClassSubjectPapers() {
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", "1");
        data.put("class", this.selectedClass.title);
        data.put("subject", this.selectedSubject.title);
        HttpRequest request = new HttpRequest("get_custom_paper_class_subject_papers", HttpRequest.Method.GET, data);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    private void populateCustomPastPaperClassSubjectPapers(JSONArray array) {
        // Same reset as the subject picker, so a paper list shorter than the previous one can be
        // shown.
        paperPickerView.setDisplayedValues(null);
        paperPickerView.setMaxValue(0);
        paperPickerView.setMinValue(0);
        this.allClassSubjectPapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject JSONItem = (JSONObject)array.opt(i);
            if (JSONItem != null) {
                this.allClassSubjectPapers.add(CPPClassSubjectPaper.paperWithValue(JSONItem.optString("strPaper")));
            }
        }

        // An empty paper list clears the paper and year selections and blanks the price; the year
        // pickers keep their old labels until the next year reply.
        if (this.allClassSubjectPapers.isEmpty()) {
            this.selectedPaper = null;
            this.selectedTo = null;
            this.selectedFrom = null;
            this.calculatePriceAndDetails();
            return;
        }

        this.selectedPaper = this.allClassSubjectPapers.get(0);
        paperPickerView.setDisplayedValues(CPPClassSubjectPaper.asPickerDataSource(this.allClassSubjectPapers));
        paperPickerView.setWrapSelectorWheel(false);
        paperPickerView.setMaxValue(this.allClassSubjectPapers.size() - 1);
        paperPickerView.setMinValue(0);
        paperPickerView.setValue(0);

        this.fetchCustomPastPaperClassSubjectPaperYearsWisePaper();
    }
    
    private void fetchCustomPastPaperClassSubjectPaperYearsWisePaper() {
        // Nothing to fetch until class, subject and paper have been loaded
        if (this.selectedClass == null || this.selectedSubject == null || this.selectedPaper == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", "1");
        data.put("class", this.selectedClass.title);
        data.put("subject", this.selectedSubject.title);
        data.put("paper", this.selectedPaper.title);
        // Only this request carries the variant, which is why toggling the variant refetches from
        // here and not higher.
        data.put("variants", this.selectedVariant.title);
        HttpRequest request = new HttpRequest("get_custom_paper_class_subject_year", HttpRequest.Method.GET, data);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    private void populateCustomPastPaperClassSubjectPaperYearsWisePaper(JSONArray array) {
        // Both year pickers are reset together because they share allYearWisePapers as their label
        // source and index target.
        toPickerView.setDisplayedValues(null);
        toPickerView.setMaxValue(0);
        toPickerView.setMinValue(0);
        fromPickerView.setDisplayedValues(null);
        fromPickerView.setMaxValue(0);
        fromPickerView.setMinValue(0);
        this.allYearWisePapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject JSONItem = (JSONObject)array.opt(i);
            if (JSONItem != null) {
                // A missing Pages value counts as 0 pages, and Year becomes the picker label.
                this.allYearWisePapers.add(
                  CPPClassSubjectPaperYearWisePaper.yearWisePaperWithValue(
                    Integer.parseInt(JSONItem.optString("Pages", "0")),
                    JSONItem.optString("Year")));
            }
        }

        if (this.allYearWisePapers.isEmpty()) {
            this.selectedTo = null;
            this.selectedFrom = null;
            this.calculatePriceAndDetails();
            return;
        }

        // Both ends start at the first year, giving a one-year range whose price covers that
        // year's pages alone.
        this.selectedFrom = this.allYearWisePapers.get(0);
        this.selectedTo = this.allYearWisePapers.get(0);
        fromPickerView.setDisplayedValues(CPPClassSubjectPaperYearWisePaper.asPickerDataSource(this.allYearWisePapers));
        fromPickerView.setWrapSelectorWheel(false);
        fromPickerView.setMaxValue(this.allYearWisePapers.size() - 1);
        toPickerView.setDisplayedValues(CPPClassSubjectPaperYearWisePaper.asPickerDataSource(this.allYearWisePapers));
        toPickerView.setWrapSelectorWheel(false);
        toPickerView.setMaxValue(this.allYearWisePapers.size() - 1);
        toPickerView.setMinValue(0);
        fromPickerView.setValue(0);
        toPickerView.setValue(0);

        this.calculatePriceAndDetails();
    }
    
    /**
     * Recomputes the remarks, page total and price from the current selections; runs after each
     * from or to change and each parsed year reply, empty or not.
     */
    private void calculatePriceAndDetails() {
        // The description and price are blanked whenever any level has no selection, for example
        // after an empty reply, or the home screen could not load the custom past paper item.
        if (
          this.selectedClass == null ||
          this.selectedSubject == null ||
          this.selectedPaper == null ||
          this.selectedFrom == null ||
          this.selectedTo == null ||
          MyApplication.getInstance().getCustomPastPaperItem() == null
        ) {
            descriptionTextView.setText("");
            priceTextView.setText("");
            return;
        }
        
        // Picker values are indices into allYearWisePapers, so from must not come after to in list
        // order; the stored remarks and page total keep their previous values here.
        if (fromPickerView.getValue() > toPickerView.getValue()) {
            descriptionTextView.setText("Please select correct range for From and To");
            priceTextView.setText("");
            return;
        }
        
        // Remarks read as class, subject, paper and variant, then the first and last year joined
        // by TO; the same text becomes the cart item's remarks.
        this.cartItemRemarks = this.selectedClass.title + ", " +
          this.selectedSubject.title + ", " +
          this.selectedPaper.title + ", " +
          this.selectedVariant.title + ", " +
          this.selectedFrom.year + " TO " +
          this.selectedTo.year;
        
        descriptionTextView.setText(this.cartItemRemarks);
        
        // Sums pages over the inclusive index range: from index 1 to 3 with 10, 12 and 8 pages
        // gives 30.
        this.numberOfPages = 0;
        for (int i = fromPickerView.getValue(); i <= toPickerView.getValue(); i++) {
            CPPClassSubjectPaperYearWisePaper yearWisePaper = this.allYearWisePapers.get(i);
            this.numberOfPages += yearWisePaper.numberOfPages;
        }
        // Unit price times pages, cut to a whole number for display: a unit price of 2.5 with 30
        // pages gives 75.0, shown as Price : 75, and 2.5 with 25 pages gives 62.5, shown as Price
        // : 62.
        double price = MyApplication.getInstance().getCustomPastPaperItem().getPrice() * this.numberOfPages;
        priceTextView.setText("Price : " + (int)price);
    }
    
    private void addCustomPastPaperToCart() {
        // Same guards as calculatePriceAndDetails, so posting goes ahead only when that method has
        // stored remarks and a page total for a valid range.
        if (
          this.selectedClass == null ||
          this.selectedSubject == null ||
          this.selectedPaper == null ||
          this.selectedFrom == null ||
          this.selectedTo == null ||
          MyApplication.getInstance().getCustomPastPaperItem() == null
        ) {
            return;
        }
        
        if (fromPickerView.getValue() > toPickerView.getValue()) {
            return;
        }
        
        // Built to check for a duplicate in the local cart; the server request below sends its own
        // fields.
        CartItem item = new CartItem(
          MyApplication.getInstance().getCustomPastPaperItem(),
          this.numberOfPages,
          this.cartItemRemarks
        );
        if (MyApplication.getInstance().getCart().cartItemAlreadyExists(item)) {
            new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
              .setTitle("Warning")
              .setMessage("The selected range of papers already exists in your cart, please select another range of papers.")
              .setPositiveButton("OK", null)
              .show();
            return;
        }
        
        // A missing userId reads as -1, meaning no stored login; the user is offered registration
        // instead of the item being posted.
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        int userId = prefs.getInt("userId", -1);
        if (userId == -1) {
            new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
              .setTitle("Confirmation")
              .setMessage("You need to Register or Login before adding Items in the Cart. Do you want to continue?")
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                      Intent intent = new Intent(CustomPastPapersFragment.this.getActivity(), RegistrationActivity.class);
                      // Registration is started for a result with request code 200; the cart item
                      // is not posted from this path.
                      startActivityForResult(intent, 200);
                  }
              })
              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                  }
              })
              .show();
            return;
        }
        
        // The quantity sent is the page total, and the remarks identify the chosen class, subject,
        // paper, variant and year range.
        Map<String, Object> data = new HashMap<>();
        data.put("intUserID", prefs.getInt("userId", -1));
        data.put("intItemID", MyApplication.getInstance().getCustomPastPaperItem().getId());
        data.put("dblItemQty", this.numberOfPages);
        data.put("strItemRemarks", this.cartItemRemarks);
        
        // The item and remarks are also handed to HttpRequest as extra data alongside the posted
        // fields.
        Map<String, Object> extra = new HashMap<>();
        extra.put("item", MyApplication.getInstance().getCustomPastPaperItem());
        extra.put("strItemRemarks", this.cartItemRemarks);
        
        HttpRequest request = new HttpRequest("add_user_cart_item", HttpRequest.Method.POST, data, extra, "");
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }
    
    private void fetchCartItems() {
        // Fetches the cart for the stored user; the reply replaces the app-wide cart in
        // onHttpCompletion.
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Map<String, Object> data = new HashMap<>();
        data.put("intUserID", prefs.getInt("userId", -1));
        HttpRequest request = new HttpRequest("get_user_cart", HttpRequest.Method.GET, data);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }
    
}
