/*
 * Backs a list of notes with an ArrayAdapter and draws each row from a NotesListItem. Tapping a
 * note row opens a bottom-sheet detail dialog. Items with hType 1 are user notes: on tap, their
 * full NoteEntry is fetched from BluConDataBaseHelper by UUID. Every other item is shown as a
 * calibrated blood-glucose reading that cannot be edited. The dialog's delete button removes the
 * note and reloads the list from the database, and its edit button reopens the entry dialog that
 * matches the note type.
 */
package com.ralrobex.champions.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.dialogs.BloodGlucoseDialog;
import com.ralrobex.champions.dialogs.CommentsDialog;
import com.ralrobex.champions.dialogs.DrinkDialog;
import com.ralrobex.champions.dialogs.ExcerciseDialog;
import com.ralrobex.champions.dialogs.FoodDialog;
import com.ralrobex.champions.dialogs.InsulinDialog;
import com.ralrobex.champions.dialogs.MedicineDialog;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.model.NotesListItem;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class CustomNoteAdapter extends ArrayAdapter<NotesListItem> {
    /**
     * Rows are read from this reference rather than the superclass list, and both delete and
     * refreshList point it at a newly queried list.
     */
    private List<NotesListItem> data;
    private Context mContext;
    /**
     * Shared singleton used here for loading, deleting and logging notes.
     */
    private BluConDataBaseHelper mBluConDataBaseHelper;

    public CustomNoteAdapter(Context context, int resource, List<NotesListItem> dataList) {
        super(context, resource, dataList);
        mContext = context;
        data = dataList;
        mBluConDataBaseHelper = BluConDataBaseHelper.getInstance();
    }

    // An empty list still shows one row with the "no notes" message
    @Override
    public int getCount() {
        if (data.size() <= 0) {
            return 1;
        } else {
            return data.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no separate stable id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater mInflater
                    = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the recycled convertView is not reused, so
            // no listener or visibility from an earlier row carries over.
            convertView = mInflater.inflate(R.layout.fragment_note_list_items, null);
            ImageView imageNote = (ImageView) convertView.findViewById(R.id.imageNote);
            TextView dateTime = (TextView) convertView.findViewById(R.id.timeNote);
            TextView date = (TextView) convertView.findViewById(R.id.dateNote);
            TextView note = (TextView) convertView.findViewById(R.id.NOTE);
            TextView noteDetails = (TextView) convertView.findViewById(R.id.noteDetails);
            TextView calories = (TextView) convertView.findViewById(R.id.calories);
            TextView noNoteDataFound = (TextView) convertView.findViewById(R.id.noNoteDataFound);

            // With no data, getCount still reports one row, so position 0 lands here and shows
            // only the empty-state message.
            if (data.size() <= 0) {
                noNoteDataFound.setVisibility(View.VISIBLE);
                noNoteDataFound.setText(mContext.getResources().getString(R.string.noNotes));
            } else {
                noNoteDataFound.setVisibility(View.GONE);
                final NotesListItem listItem = data.get(position);

                // An hType of 1 marks a user note, and any other value is treated as a calibrated
                // blood-glucose reading.
                if (listItem.gethType() == 1) {
                    date.setText(listItem.getmDayStr() + " " + listItem.getmMonthStr() + " " + listItem.getmYearStr());
                    // The UUID is captured for the click listener, so a tap loads the current
                    // database copy of the note rather than this list snapshot.
                    final String noteUUID = listItem.getNoteUUID();
                    dateTime.setText(UIUtil.longTo12Hour(listItem.getDateAndTime()));
                    note.setText(UIUtil.getNoteTitle(listItem.getNote(), mContext));
                    // Type 8 rows join the food name and the note content, then strip every
                    // literal "null" text; for example, a food name of "Juice" with content "null"
                    // shows "Juice".
                    if (8 == listItem.getNote()) {
                        String foodName = "";
                        if (!TextUtils.isEmpty(listItem.getFoodName())) {
                            foodName = listItem.getFoodName();
                        }
                        if (!TextUtils.isEmpty(listItem.getmNoteContent())) {
                            foodName += listItem.getmNoteContent();
                        }
                        noteDetails.setText("" + foodName.replaceAll("null", ""));
                    } else {
                        noteDetails.setText(listItem.getmNoteContent());
                    }
                    imageNote.setImageResource(UIUtil.getNoteImage(listItem.getNote()));
                    // Zero calories shows a single space; otherwise the value is rounded, so 152.6
                    // becomes "153" followed by the calorie suffix.
                    calories.setText(listItem.getCalories() != 0 ? Math.round(listItem.getCalories()) + mContext.getResources().getString(R.string.calorie) : " ");

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final NoteEntry noteEntry = mBluConDataBaseHelper.getNote(noteUUID);
                            // If the note is no longer in the database, the tap does nothing.
                            if (noteEntry != null) {
                                final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(mContext, R.layout.view_note_dialog);
                                dialog.show();
                                // Type 7 notes get a greyed-out, disabled edit button, while
                                // delete still works.
                                if (noteEntry.getNote() == 7) {
                                    dialog.findViewById(R.id.edit).setEnabled(false);
                                    dialog.findViewById(R.id.edit).setAlpha(0.3f);
                                }
                                dialog.findViewById(R.id.icon).setBackgroundResource(UIUtil.getNoteImage(noteEntry.getNote()));
                                ((TextView) dialog.findViewById(R.id.note)).setText(UIUtil.getNoteTitle(noteEntry.getNote(), mContext));
                                ((TextView) dialog.findViewById(R.id.noteDetails)).setText(UIUtil.getNoteDetail(mContext, noteEntry));
                                ((TextView) dialog.findViewById(R.id.calories)).setText(noteEntry.getCalories() == 0 ? " " : Math.round(noteEntry.getCalories()) + " Calories");
                                dialog.show();
                                dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mBluConDataBaseHelper.addLogEntry("Notes list Delete Clicked.");
                                        dialog.dismiss();
                                        mBluConDataBaseHelper.deleteNote(noteEntry.getNoteUUID(), mContext);
                                        // The list reloads only while notes remain. When the last
                                        // note is gone, the context must be a MainActivity, which
                                        // loads fragment 8 instead of showing the empty row.
                                        if (mBluConDataBaseHelper.getNoteEntry().size() > 0) {
                                            data = mBluConDataBaseHelper.getNoteList(mContext);
                                            notifyDataSetChanged();
                                        } else {
                                            ((MainActivity) mContext).loadCurrentFragment(8);
                                        }
                                    }
                                });
                                dialog.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mBluConDataBaseHelper.addLogEntry("Notes list Edit Clicked.");
                                        dialog.dismiss();
                                        // Each listed type reopens its entry dialog in edit mode
                                        // with this NoteEntry, and types 1 and 2 share
                                        // InsulinDialog, differing only in the char passed. Type 7
                                        // and any unlisted value fall to the not-editable toast.
                                        // The context must be an Activity for these casts.
                                        switch (noteEntry.getNote()) {
                                            case 0:
                                                new FoodDialog((Activity) mContext, true, noteEntry);
                                                break;
                                            case 1:
                                                new InsulinDialog((Activity) mContext, 'R', true, noteEntry);
                                                break;
                                            case 2:
                                                new InsulinDialog((Activity) mContext, 'L', true, noteEntry);
                                                break;
                                            case 3:
                                                new ExcerciseDialog((Activity) mContext, true, noteEntry);

                                                break;
                                            case 4:
                                                new CommentsDialog((Activity) mContext, true, noteEntry);

                                                break;
                                            case 5:
                                                new BloodGlucoseDialog((Activity) mContext, true, noteEntry);
                                                break;
                                            case 8:
                                                new DrinkDialog((Activity) mContext, true, noteEntry);
                                                break;

                                            case 6:
                                                new MedicineDialog((Activity) mContext, true, noteEntry);
                                                break;
                                            default:
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.notEditable), Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                });
                            }

                        }
                    });
                } else {
                    // Calibrated readings take their time from getTimeStamp and their units from
                    // SharedPrefsHelper, and a tap on them only logs and shows the not-editable
                    // toast.
                    date.setText(listItem.getmDayStr() + " " + listItem.getmMonthStr() + " " + listItem.getmYearStr());
                    dateTime.setText(UIUtil.longTo12Hour(listItem.getTimeStamp()));
                    note.setText(mContext.getResources().getString(R.string.calibratedBG));
                    noteDetails.setText(listItem.getBloodGlucose() + " " + SharedPrefsHelper.getGlucoseUnits());
                    imageNote.setImageResource(R.mipmap.blood_glucose);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBluConDataBaseHelper.addLogEntry("Calibrated BG Note Clicked.");
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.notEditable), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }

        } catch (Exception e) {
            // Any exception is logged and whatever view was built so far is returned, so one bad
            // item does not stop the list from drawing.
            mBluConDataBaseHelper.addLogError(e);
        }

        return convertView;
    }

    /**
     * Clears the current list, replaces it with a fresh database query and redraws the rows.
     */
    public void refreshList() {
        data.clear();
        data = mBluConDataBaseHelper.getNoteList(mContext);
        notifyDataSetChanged();
    }
}
