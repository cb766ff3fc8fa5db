/*
 * Shows the current time and date and a set of note-type buttons. Tapping a button opens a
 * TimeDialog with that type's integer code, and the back button asks MainActivity to load fragment
 * index 8. The fragment itself is the click listener for all nine views, so onClick dispatches on
 * the view id.
 */
package com.ralrobex.champions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.dialogs.TimeDialog;

public class NewNoteFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by onCreateView so DateUtils formats the time and date by the
     * device's locale and clock settings.
     */
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_new_note,container,false);
        TextView noteTime = view.findViewById(R.id.noteTime);
        // Both labels read the clock once, when the view is built, so they do not update while the
        // screen stays open.
        noteTime.setText(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        TextView noteDate = view.findViewById(R.id.noteDate);
        noteDate.setText(DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        view.findViewById(R.id.backToHome).setOnClickListener(this);
        view.findViewById(R.id.viewNoteFood).setOnClickListener(this);
        view.findViewById(R.id.viewNoteRapidInsulin).setOnClickListener(this);
        view.findViewById(R.id.viewNoteLongInsulin).setOnClickListener(this);
        view.findViewById(R.id.viewNoteExercise).setOnClickListener(this);
        view.findViewById(R.id.viewNoteComment).setOnClickListener(this);
        view.findViewById(R.id.viewNoteMedicine).setOnClickListener(this);
        view.findViewById(R.id.viewNoteBloodGlucose).setOnClickListener(this);
        view.findViewById(R.id.viewNoteDrink).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each case creates a TimeDialog for the activity with its type code. The codes do not
        // follow button order (medicine 6, blood glucose 5, drink 8), so keep each pairing when
        // adding or moving a case.
        switch (v.getId()){
            case R.id.backToHome:
                ((MainActivity)getActivity()).loadCurrentFragment(8);
                break;

            // The braces give each case its own scope, so each can declare a local named dialog.
            case R.id.viewNoteFood:{
                TimeDialog dialog=new TimeDialog(getActivity(), 0);
                break;
            }
            case R.id.viewNoteRapidInsulin:    {
                TimeDialog dialog=new TimeDialog(getActivity(),1);
                break;
            }
            case R.id.viewNoteLongInsulin: {
                TimeDialog dialog=new TimeDialog(getActivity(),2);

                break;
            }
            case R.id.viewNoteExercise: {
                TimeDialog dialog=new TimeDialog(getActivity(),3);

                break;
            }
            case R.id.viewNoteComment: {
                TimeDialog dialog=new TimeDialog(getActivity(),4);

                break;
            }
            case  R.id.viewNoteMedicine: {
                TimeDialog dialog=new TimeDialog(getActivity(),6);

                break;
            }
            case R.id.viewNoteBloodGlucose: {
                TimeDialog dialog=new TimeDialog(getActivity(),5);

                break;
            }

            case R.id.viewNoteDrink:{
                TimeDialog dialog=new TimeDialog(getActivity(),8);
                break;
            }

        }
    }
}
