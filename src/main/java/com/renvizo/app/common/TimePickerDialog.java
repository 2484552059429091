/*
 * AlertDialog that wraps a TimePicker, set to the given hour, minute and 12- or 24-hour mode. Both
 * the Cancel and Set buttons route to onClick, which either dismisses the dialog or reports the
 * chosen time to the callback.
 */
package com.renvizo.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public static interface OnTimeSetListener {
		public void onTimeSet(TimePicker v, int h, int m);
	}

	protected TimePicker m_picker;
	protected OnTimeSetListener m_listener;
	
	public TimePickerDialog(Context c, OnTimeSetListener callback, int h, int m, boolean is24h) {
		super(c);
		
		setCancelable(true);
		setButton(BUTTON_NEGATIVE, "Cancel", this);
		setButton(BUTTON_POSITIVE, "Set", this);
		
		m_picker = new TimePicker(c);
		m_picker.setIs24HourView(is24h);
		m_picker.setCurrentHour(h);
		m_picker.setCurrentMinute(m);
		m_listener = callback;
		
		setView(m_picker);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case BUTTON_NEGATIVE:
			dismiss();
			break;
		case BUTTON_POSITIVE:
			// The callback is called directly, so it has to be non-null for Set to work. It
			// receives the picker's current hour and minute.
			m_listener.onTimeSet(m_picker, m_picker.getCurrentHour(), m_picker.getCurrentMinute());
			break;
		}
	}
}
