package com.minevel.WidgetPrimitives;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Utilities.UtilitiesClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The date picker of a DatePickerPrimitive. It starts at the field's date, or today, and puts
 * the picked date (yyyy-MM-dd) on the field and into the form store (the element's gid/gkey).
 */
public class DatePickerPrimitiveDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private DatePickerPrimitive picker;
	private HashMap<String, Object> element;

	public static DatePickerPrimitiveDialog getInstance(DatePickerPrimitive picker, HashMap<String, Object> element) {
		DatePickerPrimitiveDialog dialog = new DatePickerPrimitiveDialog();
		dialog.picker = picker;
		dialog.element = element;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar date = Calendar.getInstance();
		try {
			date.setTime(FORMAT.parse(picker.getText().toString()));
		} catch (ParseException e) {
			// no date on the field yet: today
		}
		return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		String text = FORMAT.format(date.getTime());
		picker.setText(text);
		UtilitiesClass.putDataToGID(GenericViewController.getVarValueString(element, element, "gid", null), GenericViewController.getVarValueString(element, element, "gkey", null), text);
	}
}
