/*
 * The dialog opens at the current hour and minute. The chosen time goes to the listener when one
 * is set.
 */
package com.pelnebex.pockupation.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker dialog starting at the current time, in the device's 12/24 hour format.
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Unset means the chosen time is dropped.
     */
    private TimePickerListener mTimePickerListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();

        return new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (mTimePickerListener != null) {
                            mTimePickerListener.onTimeSet(hourOfDay, minute);
                        }
                    }
                },
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    public void setTimePickerListener(TimePickerListener listener) {
        mTimePickerListener = listener;
    }

    public interface TimePickerListener {
        void onTimeSet(int hourOfDay, int minute);
    }
}
