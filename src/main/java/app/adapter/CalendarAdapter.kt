/*
 * Draws day cells for the com.necer calendar, splitting each cell into a morning half (cl_morn)
 * and an afternoon half (cl_after) whose colours come from a date-keyed map of PeriodModel
 * entries. The library calls one of three bind methods depending on whether the date is today,
 * inside the shown month or week, or in a neighbouring month. The first two colour the halves from
 * the map set by setPeriods and send taps to the listener set by setListener, passing 0 for
 * morning and 1 for afternoon. All three show the day number, and they show the lunar text through
 * bindLunar.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.util.Logger
import com.alveza.lxy.R
import com.alveza.lxy.models.PeriodModel
import org.joda.time.LocalDate

class CalendarAdapter : com.necer.painter.CalendarAdapter() {
    /**
     * Assigned only through setListener. setListener must run before any half is tapped, because
     * reading an unassigned lateinit property throws.
     */
    lateinit var onClickViewListener: OnDateClickListener
        private set
    /**
     * Dates with no entry keep the default colours set in the bind methods. No date can appear
     * twice because it is the map key.
     */
    private var periods = mutableMapOf<LocalDate, PeriodModel>()

    override fun getCalendarItemView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.item_calendar, null)
    }

    override fun onBindToadyView(itemView: View, localDate: LocalDate, selectedDateList: MutableList<LocalDate>) {
        Logger.info("GeneralAdapter", "onBindToadyView:::$localDate")
        val txt_day = itemView.findViewById<TextView>(R.id.txt_day)
        val txt_lunar = itemView.findViewById<TextView>(R.id.txt_lunar)
        val cl_morn = itemView.findViewById<View>(R.id.cl_morn)
        val cl_after = itemView.findViewById<View>(R.id.cl_after)

        txt_day.text = localDate.dayOfMonth.toString()
        bindLunar(itemView, localDate)

        // Both halves start as the holiday colour. The checks below overwrite a half only when the
        // date has a period and that half's flag is 1.
        cl_morn.setBackgroundResource(R.color.calendar_holiday)
        cl_after.setBackgroundResource(R.color.calendar_holiday)
        // Type 0 marks the morning half. Type 1, below, marks the afternoon half.
        cl_morn.setOnClickListener {
            onClickViewListener?.onDateClick(0, localDate)
        }

        cl_after.setOnClickListener {
            onClickViewListener?.onDateClick(1, localDate)
        }

        // A flag of 1 opens a half: an empty or "0" yuan gives the normal colour, and any other
        // yuan gives the disabled colour. For example, morn=1 with yuan "500" turns disabled,
        // morn=1 with yuan null turns normal, and morn=0 stays holiday.
        if (periods.containsKey(localDate)) {
            val period = periods[localDate]
            val mornYuan = period?.mornOrderModel?.yuan
            if (period?.morn == 1) {
                if (TextUtils.isEmpty(mornYuan) || "0" == mornYuan) {
                    cl_morn.setBackgroundResource(R.color.calendar_normal)
                } else {
                    cl_morn.setBackgroundResource(R.color.calendar_disabled)
                }
            }

            val afterYuan = period?.afterOrderModel?.yuan

            if (period?.after == 1) {
                if (TextUtils.isEmpty(afterYuan) || "0" == afterYuan) {
                    cl_after.setBackgroundResource(R.color.calendar_normal)
                } else {
                    cl_after.setBackgroundResource(R.color.calendar_disabled)
                }
            }
        } else {
            // For today with no period, only the morning half gets calendar_morn_after and the
            // afternoon half stays holiday. In-month dates without a period keep holiday on both
            // halves.
            cl_morn.setBackgroundResource(R.color.calendar_morn_after)
        }
    }

    override fun onBindCurrentMonthOrWeekView(itemView: View, localDate: LocalDate, selectedDateList: MutableList<LocalDate>) {
        Logger.info("GeneralAdapter", "onBindCurrentMonthOrWeekView:::$localDate")
        val txt_day = itemView.findViewById<TextView>(R.id.txt_day)
        val cl_morn = itemView.findViewById<View>(R.id.cl_morn)
        val cl_after = itemView.findViewById<View>(R.id.cl_after)
        txt_day.setTextColor(Color.BLACK)
        txt_day.text = localDate.dayOfMonth.toString()
        bindLunar(itemView, localDate)

        // The selected dates are only logged here; they do not change this cell's look.
        for (t in selectedDateList) {
            Logger.info("GeneralAdapter", "selectedDateList:::$t")
        }
        cl_morn.setBackgroundResource(R.color.calendar_holiday)
        cl_after.setBackgroundResource(R.color.calendar_holiday)
        // This check has no else branch, so an in-month date missing from periods stays holiday on
        // both halves.
        if (periods.containsKey(localDate)) {

            val period = periods[localDate]
            val mornYuan = period?.mornOrderModel?.yuan
            if (period?.morn == 1) {
                if (TextUtils.isEmpty(mornYuan) || "0" == mornYuan) {
                    cl_morn.setBackgroundResource(R.color.calendar_normal)
                } else {
                    cl_morn.setBackgroundResource(R.color.calendar_disabled)
                }
            }

            val afterYuan = period?.afterOrderModel?.yuan
            if (period?.after == 1) {
                if (TextUtils.isEmpty(afterYuan) || "0" == afterYuan) {
                    cl_after.setBackgroundResource(R.color.calendar_normal)
                } else {
                    cl_after.setBackgroundResource(R.color.calendar_disabled)
                }
            }
        }

        // The listeners are set after colouring and do not depend on it, so every in-month half is
        // tappable whatever its colour.
        cl_morn.setOnClickListener {
            onClickViewListener?.onDateClick(0, localDate)
        }

        cl_after.setOnClickListener {
            onClickViewListener?.onDateClick(1, localDate)
        }
    }

    /**
     * Neighbouring-month cells skip the period colouring and get no tap listeners. Their text is
     * gray, and normal_bg switches between the selected and unselected drawables according to
     * selectedDateList.
     */
    override fun onBindLastOrNextMonthView(itemView: View, localDate: LocalDate, selectedDateList: MutableList<LocalDate>) {
        Logger.info("GeneralAdapter", "onBindLastOrNextMonthView:::$localDate")
        val normal_bg = itemView.findViewById<View>(R.id.normal_bg)
        val tvDate = itemView.findViewById<TextView>(R.id.txt_day)
        tvDate.setTextColor(Color.GRAY)
        tvDate.text = localDate.dayOfMonth.toString()
        bindLunar(itemView, localDate)
        if (selectedDateList.contains(localDate)) {
            normal_bg.setBackgroundResource(R.drawable.solar_lunar_selected)
        } else {
            normal_bg.setBackgroundResource(R.drawable.solar_lunar_unselected)
        }
    }

    /**
     * Gets the date's calendar data from the library's CalendarUtil and shows its lunar draw
     * string in txt_lunar.
     */
    private fun bindLunar(itemView: View, localDate: LocalDate) {
        val txt_lunar = itemView.findViewById<TextView>(R.id.txt_lunar)
        val calendarDate = com.necer.utils.CalendarUtil.getCalendarDate(localDate)
        txt_lunar.text = calendarDate.lunar.lunarOnDrawStr
    }

    interface OnDateClickListener {
        /**
         * The type follows the bind methods: 0 means the morning half and 1 means the afternoon
         * half.
         */
        fun onDateClick(type: Int, date: LocalDate)
    }

    fun setListener(listener: OnDateClickListener) {
        this.onClickViewListener = listener
    }

    fun setPeriods(periods: MutableMap<LocalDate, PeriodModel>) {
        // Keeps the caller's map reference, not a copy, so later changes to that map show in any
        // cell bound afterwards. This method does not itself trigger a redraw.
        this.periods = periods
    }
}
