/*
 * Lets the user pick a date and a time and hands them back to the calling activity as one "date
 * time" string in the "date" extra. The listeners record only the parts the user changes; on
 * confirm, any part left untouched is filled with the current date or time.
 */
package com.dornenor.client.postbank.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TimePicker;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends BaseActivity {
	private String date;
	private String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);
		TimePicker pro_time=(TimePicker) findViewById(R.id.pro_time);
		CalendarView pro_date=(CalendarView) findViewById(R.id.pro_date);
		Button btn_sure=(Button) findViewById(R.id.btn_sure);
		pro_time.setEnabled(true);
		pro_time.setIs24HourView(true);
		Calendar calendar=Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		// Starts the time picker at the current hour and minute in 24-hour form.
		pro_time.setCurrentHour(hour);
		pro_time.setCurrentMinute(minute);
		pro_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Not zero-padded: 9:05 is stored as "9:5", while the untouched default is
				// formatted "HH:mm", giving "09:05".
				time=hourOfDay+":"+minute;
			}
		});
		pro_date.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int month, int dayOfMonth) {
				// CalendarView months count from 0, so 1 is added; e.g. month 0, day 7 gives
				// "year-1-7".
				date=year+"-"+(month+1)+"-"+dayOfMonth;
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent only carries the result back through setResult and is never started
				// itself.
				Intent intent=new Intent(SelectDateActivity.this,AddPromotionActivity.class);
				SimpleDateFormat formatDate=new SimpleDateFormat("yyyy-MM-dd"); 
				SimpleDateFormat formatTime=new SimpleDateFormat("HH:mm");
				if(date==null){
					date=formatDate.format(new Date());
				}
				if(time==null){
					time=formatTime.format(new Date());
				}
				intent.putExtra("date", date+" "+time);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
