/*
 * Shows a CalendarView capped at today and hands the chosen day back to the caller. A tap on a day
 * builds a midnight time from the day's fields. Done reads the view's current date. Both paths go
 * through returnDate, which sets RESULT_OK with the time and finishes, while Cancel finishes with
 * RESULT_CANCELED and no data.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import java.util.Calendar;

/**
 * Lets the user pick a day. A tap on a day, or Done for the day shown, returns RESULT_OK with the
 * day's time in the long extra "selectedDateMillis"; Cancel returns RESULT_CANCELED.
 */
public class CalendarActivity extends Activity {

    private CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take its style.
        setTheme(R.style.CalendarStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        calendarView = (CalendarView) findViewById(R.id.calendar);
        // It opens at today; days after today hold no data.
        long now = System.currentTimeMillis();
        calendarView.setMaxDate(now);
        calendarView.setDate(now);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // clear() zeroes every field, so the result is local midnight of the tapped day
                // rather than the current hour; month is 0-based in both CalendarView and
                // Calendar.
                cal.clear();
                cal.set(year, month, dayOfMonth);
                returnDate(cal.getTimeInMillis());
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Without a tap the view's date is still the now given to setDate, so this value
                // keeps the time of day, while a tap gives midnight.
                returnDate(calendarView.getDate());
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void returnDate(long millis) {
        Intent data = new Intent();
        data.putExtra("selectedDateMillis", millis);
        setResult(RESULT_OK, data);
        finish();
    }
}
