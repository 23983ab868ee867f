// Stand-in for Material Calendar View's CalendarView (its served 1.9.2 needs AndroidX and Kotlin,
// which can't be linked beside the support library): a month of day cells with arrows to the
// next and previous months; event days show their image, and a tapped day is reported as its
// event, or as a new EventDay at that day's midnight. Each cell's tag is its date, yyyy-MM-dd.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Layout attributes reach only the LinearLayout here; none of the library's own calendar
 * attributes, such as its header and day colors, are read from them.
 */
public class CalendarView extends LinearLayout {
    private final Calendar month = midnight(Calendar.getInstance());
    private final TextView title;
    private final GridLayout days;
    private List<EventDay> events = new ArrayList<>();
    private Calendar minimumDate;
    private OnDayClickListener onDayClickListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        // Months change only through these two arrow buttons, while the library's calendar also
        // pages between months by swiping.
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        draw();
    }

    public void setEvents(List<EventDay> events) {
        this.events = events;
        draw();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setDate(Calendar date) throws OutOfDateRangeException {
        // Only a minimum date is checked, as this stub has no maximum date; the library's setDate
        // also rejects a date after a set maximum.
        if (minimumDate != null && date.before(minimumDate)) {
            throw new OutOfDateRangeException("The date is before the minimum date");
        }
        month.setTimeInMillis(midnight((Calendar) date.clone()).getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    public void setMinimumDate(Calendar minimumDate) {
        this.minimumDate = midnight((Calendar) minimumDate.clone());
        draw();
    }

    private void moveMonth(int amount) {
        Calendar previous = (Calendar) month.clone();
        month.add(Calendar.MONTH, amount);
        if (minimumDate != null && month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)
                < minimumDate.get(Calendar.YEAR) * 12 + minimumDate.get(Calendar.MONTH)) {
            month.setTimeInMillis(previous.getTimeInMillis());
        }
        draw();
    }

    private void draw() {
        if (days == null) return;
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        days.removeAllViews();
        Calendar day = (Calendar) month.clone();
        for (int blank = (day.get(Calendar.DAY_OF_WEEK) + 7 - day.getFirstDayOfWeek()) % 7; blank > 0; blank--) {
            days.addView(new TextView(getContext()), cellParams());
        }
        SimpleDateFormat key = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            final Calendar cellDay = (Calendar) day.clone();
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.setTag(key.format(day.getTime()));
            boolean enabled = minimumDate == null || !cellDay.before(minimumDate);
            cell.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
            EventDay event = eventOf(cellDay);
            if (event != null && event.getImageResource() != 0) {
                cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, event.getImageResource());
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDayClickListener == null) return;
                    EventDay event = eventOf(cellDay);
                    onDayClickListener.onDayClick(event != null ? event : new EventDay((Calendar) cellDay.clone()));
                }
            });
            days.addView(cell, cellParams());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private EventDay eventOf(Calendar day) {
        for (EventDay event : events) {
            Calendar eventDay = event.getCalendar();
            if (eventDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && eventDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return event;
            }
        }
        return null;
    }

    private GridLayout.LayoutParams cellParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        params.height = (int) (40 * getResources().getDisplayMetrics().density);
        return params;
    }

    private static Calendar midnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
