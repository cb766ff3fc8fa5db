/*
 * Shows a bottom sheet for writing a free-text comment on a new or an existing note. Done stays
 * disabled while the text is empty. Pressing it stores the text, note type 4 and the current time
 * in the NoteEntry, and saves it through BluConDataBaseHelper as an add or an update depending on
 * isEdit. It then closes the sheet and reloads fragment 8 of the MainActivity.
 */
package com.ralrobex.champions.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class CommentsDialog {

 public CommentsDialog(final Activity activity,boolean isEdit,final NoteEntry noteEntry)  {

        final BottomSheetDialog dialog = UIUtil.getBottomSheetDialog(activity,R.layout.dialog_comment);
        dialog.show();

        final BluConDataBaseHelper mBluConDataBaseHelper= BluConDataBaseHelper.getInstance();
        final EditText noteComment = (EditText) dialog.findViewById(R.id.txtComment);
        final Button doneComment = (Button) dialog.findViewById(R.id.doneComment);
        // When editing, the stored comment is prefilled and done is enabled straight away. A new
        // note waits for the first typed character.
        if(!isEdit) {
            doneComment.setAlpha((float) 0.3);
            doneComment.setEnabled(false);
        }else{
            if(noteEntry!=null)
                noteComment.setText(noteEntry.getComments());
            doneComment.setAlpha(1);
            doneComment.setEnabled(true);
        }
     doneComment.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             mBluConDataBaseHelper.addLogEntry("Comment Done Clicked.");
             if (noteEntry != null) {
                 noteEntry.setNote(4);
                 noteEntry.setComments(noteComment.getText().toString());
                 noteEntry.setCurrentDateTime(System.currentTimeMillis());
             }
             // The add and the update both receive the same entry filled above. The MainActivity
             // cast below throws ClassCastException for any other activity.
             if (!isEdit) {
                 mBluConDataBaseHelper.addCommentsEntry(noteEntry, activity, false);
             } else {
                 mBluConDataBaseHelper.updateCommentEntry(noteEntry, activity,false);
             }
             dialog.dismiss();
             ((MainActivity) activity).loadCurrentFragment(8);
         }
     });
        noteComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables done, even text of only spaces. Clearing the field
                // dims done back to 0.3 alpha and disables it.
                if (noteComment.getText().toString().equals("")) {
                    doneComment.setAlpha((float) 0.3);
                    doneComment.setEnabled(false);
                } else {
                    doneComment.setAlpha(1);
                    doneComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
