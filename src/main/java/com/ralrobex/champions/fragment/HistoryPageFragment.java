/*
 * Shows a single list that mixes stored notes and glucose readings, newest first. onAttach keeps
 * the context, and onCreateView loads both sets from the shared database helper, wraps them as
 * list items and hands them to HistoryListViewAdapter. The back button pops this fragment off the
 * parent's back stack. The list is built once per view creation and is not refreshed afterwards.
 */
package com.ralrobex.champions.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.adapter.HistoryListViewAdapter;
import com.ralrobex.champions.database.WatchDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.HistoryListItem;
import com.ralrobex.champions.models.NoteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryPageFragment extends Fragment
{
	/**
	 * Set in onAttach, which runs before onCreateView, so it is available when the adapter and
	 * list items are built.
	 */
	private Context mAppContext;
	private HistoryListViewAdapter mHistoryListViewAdapter;
	private WatchDataBaseHelper mWatchDataBaseHelper = null;
	private List<HistoryListItem> historyListItemsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.patient_history, container, false);

		TextView txtTitle;
		ImageView btnBack;
		ListView patientReadingList;

		txtTitle = view.findViewById(R.id.txtHistoryTitle);
		btnBack = view.findViewById(R.id.backBtn);

		mWatchDataBaseHelper = WatchDataBaseHelper.getInstance();
		// The helper must be assigned first, because getNoteAndHistoryList reads it.
		historyListItemsList = getNoteAndHistoryList();

		patientReadingList = view.findViewById(R.id.patientReadingList);
		mHistoryListViewAdapter = new HistoryListViewAdapter(mAppContext, R.layout.history_row_layout, historyListItemsList);
		patientReadingList.setAdapter(mHistoryListViewAdapter);

		setHasOptionsMenu(true);
		txtTitle.setText(getString(R.string.historyTitle));

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns to whatever screen sits below this one in the parent's back stack.
				getParentFragmentManager().popBackStack();
			}
		});

		return view;
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		mAppContext = context;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * Notes are added in stored order and readings in reverse, then the whole list is sorted by
	 * timestamp, descending. Collections.sort is stable, so items with equal timestamps keep their
	 * insertion order. For example, a note and a reading both stamped 1000 leave the note first.
	 */
	private List<HistoryListItem> getNoteAndHistoryList()
	{
		//Get notes and the glucose readings.
		List<HistoryListItem> resultList = new ArrayList<HistoryListItem>();

		try
		{
			List<GlucoseEntry> glucoseEntries = mWatchDataBaseHelper.getGlucoseEntries();
			ArrayList<NoteEntry> noteEntries = mWatchDataBaseHelper.getNoteEntryMix();

			for (int i = 0; i < noteEntries.size(); i++)
			{
				HistoryListItem info = new HistoryListItem(mAppContext, 1, noteEntries.get(i));
				resultList.add(info);
			}

			for (int i = glucoseEntries.size() - 1; i >= 0; i--)
			{
				HistoryListItem info = new HistoryListItem(0, glucoseEntries.get(i));
				resultList.add(info);
			}

			// Newest first
			Collections.sort(resultList, new Comparator<HistoryListItem>()
			{
				@Override
				public int compare(HistoryListItem o1, HistoryListItem o2)
				{
					// The arguments are swapped to give descending order, and Long.compare avoids
					// the overflow that subtracting two timestamps could cause.
					return Long.compare(o2.getTimeStamp(), o1.getTimeStamp());
				}
			});
		}
		catch (Exception ex)
		{
			// On failure the error is logged, and whatever was added before it is still returned,
			// possibly an empty list.
			mWatchDataBaseHelper.addLogError(ex);
		}

		return resultList;
	}
}
