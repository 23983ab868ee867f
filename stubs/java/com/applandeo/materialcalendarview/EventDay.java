// Stand-in for Material Calendar View's EventDay (its served 1.9.2 needs AndroidX and Kotlin).
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {
    private final Calendar calendar;
    private final int imageResource;

    public EventDay(Calendar calendar) {
        this(calendar, 0);
    }

    public EventDay(Calendar calendar, int imageResource) {
        this.calendar = calendar;
        this.imageResource = imageResource;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    int getImageResource() {
        return imageResource;
    }
}
