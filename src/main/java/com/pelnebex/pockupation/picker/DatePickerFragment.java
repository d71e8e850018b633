/*
 * The caller sets the minimum date and the listener, then shows the dialog. onCreateDialog starts
 * the picker at the later of today and the minimum date and forwards the chosen date to the
 * listener. The listener may be unset, and the chosen date is then dropped.
 */
package com.pelnebex.pockupation.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog starting at today, or at the min date when that is later. The chosen date is
 * handed on as the picker gives it, month counted from 0.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Unset means nobody is told of the chosen date.
     */
    private DatePickerListener mDatePickerListener;
    /**
     * Boxed so that null can mean no minimum.
     */
    private Long mMinDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // With a minimum date of tomorrow the picker opens on tomorrow; with a minimum already
        // past it opens on today.
        if (mMinDate != null && mMinDate > c.getTimeInMillis()) {
            c.setTimeInMillis(mMinDate);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (mDatePickerListener != null) {
                            mDatePickerListener.onDateSet(year, month, day);
                        }
                    }
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        if (mMinDate != null) {
            // The same minimum also keeps earlier days from being picked.
            dialog.getDatePicker().setMinDate(mMinDate);
        }
        return dialog;
    }

    /**
     * The minimum is in epoch milliseconds, the same unit that it is compared with in
     * onCreateDialog.
     */
    public void setMinDate(long minDate) {
        mMinDate = minDate;
    }

    public void setDatePickerListener(DatePickerListener listener) {
        mDatePickerListener = listener;
    }

    public interface DatePickerListener {
        void onDateSet(int year, int month, int day);
    }
}
