/*
 * Builds and shows a date-and-time picker dialog seeded from initDateTime. On 确定, it writes the
 * chosen moment into the given TextView as yyyy-MM-dd HH:mm. Each call to dateTimePicKDialog
 * creates new pickers and stores them in the fields, and the button reads those fields.
 */
package com.example.auto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：以initDateTime（yyyy年MM月dd日 HH:mm）为初值，
 * 确定后把所选时间以yyyy-MM-dd HH:mm写入TextView
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	public DateTimePickDialogUtil(Activity activity, String initDateTime, String billid) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If initDateTime does not match the yyyy年MM月dd日 HH:mm pattern, parsing fails and the
			// calendar keeps the current time, so the dialog opens at now.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new DatePicker(activity);
		// Calendar months are 0-based, and DatePicker takes them the same way, so no shift is
		// needed.
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker = new TimePicker(activity);
		// The 24-hour view lets HOUR_OF_DAY fill the picker directly with 0 to 23.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(mDatePicker);
		layout.addView(mTimePicker);

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// This calendar starts at the current time. set overwrites year through
						// minute, while seconds are dropped by the output pattern.
						Calendar picked = Calendar.getInstance();
						picked.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
								mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
								.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
		// show() has already displayed the dialog; it is returned only so the caller can dismiss
		// or inspect it.
		return dialog;
	}
}
