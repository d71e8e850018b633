package com.pelnebex.pockupation.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose tap opens a multi-choice list of its items. It shows the picked items joined by
 * ", ", or the "all" text when nothing is picked. In the boolean[] true means picked, index i
 * belonging to item i.
 */
public class MultiSpinner extends Spinner {

    private List<String> mItems = new ArrayList<String>();
    private boolean[] mSelected = new boolean[0];
    private String mAllText = "";
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context) {
        super(context);
    }

    /**
     * Replaces the items; nothing is picked afterwards.
     */
    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        mItems = items != null ? new ArrayList<String>(items) : new ArrayList<String>();
        mAllText = allText != null ? allText : "";
        mListener = listener;
        mSelected = new boolean[mItems.size()];
        updateText();
    }

    /**
     * Picks the items whose entry is true. null picks nothing. Entries beyond the items are
     * ignored and missing ones count as not picked.
     */
    public void setSelected(boolean[] selected) {
        mSelected = new boolean[mItems.size()];
        if (selected != null) {
            for (int i = 0; i < selected.length && i < mSelected.length; i++) {
                mSelected[i] = selected[i];
            }
        }
        updateText();
    }

    @Override
    public boolean performClick() {
        CharSequence[] names = mItems.toArray(new CharSequence[mItems.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(names, mSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mSelected[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // covers the OK button, back and a tap outside alike
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateText();
                if (mListener != null) {
                    mListener.onItemsSelected(mSelected.clone());
                }
            }
        });
        dialog.show();
        return true;
    }

    private void updateText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(mItems.get(i));
            }
        }

        String shown = text.length() > 0 ? text.toString() : mAllText;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[] { shown });
        setAdapter(adapter);
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
