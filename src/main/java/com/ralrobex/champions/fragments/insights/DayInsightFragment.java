/*
 * Shows the food log entries stored for one date at a time. The prev and next buttons move that
 * date one step through UIUtil and then rebuild the list. _date starts at UIUtil.getCurrentDate()
 * and is shared by both click handlers and refreshList. refreshList reads it to set the label,
 * query the database helper and toggle the next button. The views must be looked up in
 * onCreateView before refreshList runs, because it writes to next, mealDate and dataList.
 */
package com.ralrobex.champions.fragments.insights;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.adapter.InsightListViewAdapter;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.utility.UIUtil;

import java.util.List;

public class DayInsightFragment extends Fragment {
    private Context mAppContext;
    private BluConDataBaseHelper bluConDataBaseHelper;
    private ListView dataList;
    private TextView mealDate,next;
    private int _date;
    private Fragment parentFragment;
    View fragmentView;
    /**
     * Delegates with a null parent, which onAttach replaces with getParentFragment(). This also
     * covers Android recreating the fragment through this no-argument constructor.
     */
    public DayInsightFragment(){
        this(null);
    }
    public DayInsightFragment(Fragment parentFragment){
        _date=UIUtil.getCurrentDate();
        this.parentFragment=parentFragment;
    }

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        this.mAppContext = ctx;
        if(parentFragment==null){
            parentFragment=getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_day_insight, container,
                false);
        bluConDataBaseHelper=BluConDataBaseHelper.getInstance();
        TextView prev=fragmentView.findViewById(R.id.prev);
        next=fragmentView.findViewById(R.id.next);
        mealDate=fragmentView.findViewById(R.id.mealDate);
        dataList = fragmentView.findViewById(R.id.dataList);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers step by 1, so each tap moves exactly one date, and refreshList
                // redraws at once from the new _date.
                _date= UIUtil.getOlderDate(_date,1);
                refreshList();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _date= UIUtil.getFutureDate(_date,1);
                refreshList();
            }
        });

        refreshList();
        return fragmentView;
    }

    private void refreshList(){
        // Next is enabled only while _date compares below the current date value, so at today, or
        // any later value, the user cannot page forward.
        if(_date<UIUtil.getCurrentDate()){
            next.setEnabled(true);
        }else{
            next.setEnabled(false);
        }
        mealDate.setText(UIUtil.getStringFromDate(String.valueOf(_date)));
        List<FoodLogEntry> logEntryList= bluConDataBaseHelper.getFoodLogEntry(_date);
        // An empty result hides the list instead of attaching an empty adapter. The previously
        // attached adapter stays set but is not shown.
        if(logEntryList.size()>0){
            InsightListViewAdapter dataAdaptor=new InsightListViewAdapter(parentFragment, R.layout.fragment_insight_item,logEntryList,true);
            dataList.setVisibility(View.VISIBLE);
            dataList.setAdapter(dataAdaptor);
        }else{
            dataList.setVisibility(View.GONE);
        }
    }

}
