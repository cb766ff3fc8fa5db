/*
 * Shows one meal type across a seven-date window that ends at _date, chosen with a meal spinner
 * and paged with prev and next buttons. mealType and _date are the shared state: the spinner
 * writes the first and the buttons move the second by seven through UIUtil. Both then call
 * refreshList, which builds seven rows from the database helper and replaces the list adapter.
 */
package com.ralrobex.champions.fragments.insights;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.adapter.InsightListViewAdapter;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.utility.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeekInsightFragment extends Fragment {
    private Context mAppContext;
    private BluConDataBaseHelper bluConDataBaseHelper;
    private ListView dataList;
    private TextView  next;
    private int _date;
    private int mealType;
    private Fragment parentFragment;
    View fragmentView;
    /**
     * Passes null; onAttach then takes the parent from getParentFragment(), which is also the path
     * taken when Android recreates the fragment through this constructor.
     */
    public WeekInsightFragment(){
        this(null);
    }

    public WeekInsightFragment(Fragment parentFragment){
        _date=UIUtil.getCurrentDate();
        mealType=1;
        this.parentFragment=parentFragment;
    }

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        this.mAppContext = ctx;
        if (parentFragment == null) {
            parentFragment = getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_insight, container,
                false);
        bluConDataBaseHelper=BluConDataBaseHelper.getInstance();
        TextView prev=fragmentView.findViewById(R.id.prev);
        next=fragmentView.findViewById(R.id.next);
        Spinner mealtimeSpinner=fragmentView.findViewById(R.id.mealtimeSpinner);
        dataList = fragmentView.findViewById(R.id.dataList);

        ArrayAdapter mealadaptor = new ArrayAdapter(mAppContext, R.layout.spinner_text, Arrays.asList(getResources().getStringArray(R.array.meal_list)));
        mealtimeSpinner.setAdapter(mealadaptor);
        // Selection index is the meal type minus one, and onItemSelected adds one back. For
        // example, a time-based type of 2 shows position 1, and choosing position 0 sets mealType
        // to 1.
        mealtimeSpinner.setSelection(UIUtil.getMealTypeTimeBased()-1);
        mealtimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mealType = position+1;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                refreshList();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step of 7 equals the number of rows refreshList builds, so each tap moves a
                // full week window.
                _date= UIUtil.getOlderDate(_date,7);
                refreshList();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _date= UIUtil.getFutureDate(_date,7);
                refreshList();
            }
        });

        // No direct refreshList call here. The first fill happens when the spinner delivers its
        // initial selection to the listener above.
        return fragmentView;
    }

    private void refreshList(){
        if(_date<UIUtil.getCurrentDate()){
            next.setEnabled(true);
        }else{
            next.setEnabled(false);
        }
        int temp_date = _date;
        List<FoodLogEntry> logEntryList= new ArrayList<>();
        // Seven passes, newest first. Pass 0 queries _date, and each later pass queries the value
        // one getOlderDate step before the previous one, always for the same mealType. The
        // helper's result is dereferenced right away, so it must not be null.
        for(int i = 0; i<7; i++) {
            FoodLogEntry foodLogEntry = bluConDataBaseHelper.getFoodLogEntry(temp_date,mealType);
            // A returned entry without a positive mealDate gets the queried date, so each of the
            // seven rows shows a date.
            if(foodLogEntry.getMealDate()<=0){
                foodLogEntry.setMealDate(temp_date);
            }
            logEntryList.add(foodLogEntry);
            temp_date = UIUtil.getOlderDate(temp_date,1);
        }
        InsightListViewAdapter dataAdaptor=new InsightListViewAdapter(parentFragment, R.layout.fragment_insight_item,logEntryList,false);
        dataList.setAdapter(dataAdaptor);
    }

}
