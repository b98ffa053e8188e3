package com.alveza.lxy.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.common.utils.Account;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapReplaceNull;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;
import com.necer.calendar.Miui10Calendar;

import org.joda.time.LocalDate;

import app.core.base.helper.UserSession;

/** Test helper for the booking screens: a signed-in staff member, orders held by the stand-in, the calendar's cells. */
public final class Bookings {

    private Bookings() {
    }

    public static void signIn() {
        UserSession.save(new Gson().fromJson(TestGlobalApplication.server.accountJson("13800000001"), Account.class));
    }

    /** Holds an order of the wedding type through the app's own service, as another phone would; returns the answer's code. */
    public static int hold(boolean reservation, int hallId, LocalDate day, String startHour, String endHour, String yuan) {
        HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
        map.put("hall_id", hallId);
        map.put("act_id", 1);
        map.put("start_day", day.toString());
        map.put("end_day", day.toString());
        map.put("start_hour", startHour);
        map.put("end_hour", endHour);
        map.put("contact", "赵六");
        map.put("phone", "13912345678");
        map.put("table_num", "10");
        map.put("yuan", yuan);
        return (reservation ? RxHelper.apiService().addTempBook(map) : RxHelper.apiService().addBook(map)).blockingFirst().code;
    }

    /** The calendar's cell of a day of the month shown (weeks start on Sunday). */
    public static View cell(Miui10Calendar calendar, LocalDate day) {
        LocalDate first = day.withDayOfMonth(1);
        return ((ViewGroup) calendar.getChildAt(0)).getChildAt(first.getDayOfWeek() % 7 + day.getDayOfMonth() - 1);
    }

    public static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
