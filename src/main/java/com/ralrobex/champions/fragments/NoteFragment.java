/*
 * Lists the user's notes from the local database and, from its add button, asks MainActivity to
 * open fragment index 11 after logging the click.
 */
package com.ralrobex.champions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.adapter.CustomNoteAdapter;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NotesListItem;

import java.util.List;

public class NoteFragment extends Fragment {
    /**
     * Static so refreshList can be called without an instance; it holds the adapter from the most
     * recent onCreateView, so refreshList must not run before a view has been built.
     */
    private static CustomNoteAdapter customNoteAdapter;
    private BluConDataBaseHelper mBluConDataBaseHelper=null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_note,container,false);
        mBluConDataBaseHelper=BluConDataBaseHelper.getInstance();
        // The list is loaded once each time the view is created; later changes appear only through
        // refreshList.
        List<NotesListItem> list=mBluConDataBaseHelper.getNoteList(getActivity()); 
        customNoteAdapter =new CustomNoteAdapter(getActivity(),R.layout.fragment_note_list_items,list);
        ListView view1 =  view.findViewById(R.id.listNote);
        view1.setAdapter(customNoteAdapter);
        view.findViewById(R.id.fragmentAddNoteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBluConDataBaseHelper.addLogEntry("Add Note Clicked.");
                ((MainActivity)getActivity()).loadCurrentFragment(11);
            }
        });

        return view;
    }

    /**
     * Refreshes whichever adapter the most recently created view installed.
     */
    public static void refreshList(){
        customNoteAdapter.refreshList();
    }
}
