/*
 * Lets the user pick a start and an end date, checks them, and hands both to a listener. Clicking
 * either date view starts a picker activity tagged start or end. Its answer comes back as a
 * DateSelectEvent through the event bus, on which this dialog is registered from creation until
 * dismissal. onEvent strips the date suffixes and checks the date against today and against the
 * other chosen date; only a date that passes is shown and stored. setDates must be called before
 * the first show, because initView copies the fields into the views during onCreate.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.common.dialog.BaseDialog
import app.core.common.utils.event.EventBusHelper
import com.alveza.lxy.R
import com.valrarix.custom.widget.picker.activity.ChineseDatePickerActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.Days
import org.joda.time.LocalDate
import utils.lunar.DateSelectEvent

class DateRangeDialog(context: Context) : BaseDialog(context) {
    var startDate: LocalDate? = null
    var endDate: LocalDate? = null
    /**
     * When false, dates before today are accepted, but the ordering check between start and end
     * still applies.
     */
    var checkToday = true
    var listener: Listener? = null

    fun initView() {
        if(startDate != null)  {
            findViewById<TextView>(R.id.txt_start_day).text = startDate.toString()
        }

        if(endDate != null)  {
            findViewById<TextView>(R.id.txt_end_day).text = endDate.toString()
        }

        findViewById<TextView>(R.id.txt_start_day).setOnClickListener {
            ChineseDatePickerActivity.start(context, ChineseDatePickerActivity.TYPE_DATESELECT, DateSelectEvent.TYPE_START)
        }
        findViewById<TextView>(R.id.txt_end_day).setOnClickListener {
            ChineseDatePickerActivity.start(context, ChineseDatePickerActivity.TYPE_DATESELECT, DateSelectEvent.TYPE_END)
        }

        findViewById<Button>(R.id.btn_exit).setOnClickListener {
            close()
        }

        findViewById<Button>(R.id.btn_change).setOnClickListener {
            // Either date may still be null if neither setDates nor a valid pick supplied it.
            listener?.onDatesSelected(this.startDate, this.endDate)
            close()
        }
    }

    interface Listener {
        fun onDatesSelected(startDate: LocalDate?, endDate: LocalDate?)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DateSelectEvent) {
        // The picker's fields carry the 年, 月 and 日 suffixes; removing them leaves year-month-day
        // text for LocalDate.parse.
        val year = event.year.replace("年", "")
        val month = event.mon.replace("月", "")
        val day = event.day.replace("日", "")

        if(event.type == DateSelectEvent.TYPE_START) {
            val startDate = "$year-$month-$day"
            if(isNotBeforeToday(startDate) || !checkToday) {
                val endDate = findViewById<TextView>(R.id.txt_end_day).text.toString()
                // While the end view still shows its prompt text there is no end date to compare
                // with, so the start is accepted after the today check alone.
                if(!TextUtils.isEmpty(endDate) && endDate.contains("选择结束日期")) {
                    findViewById<TextView>(R.id.txt_start_day).text = startDate
                    this.startDate = LocalDate.parse(startDate)
                } else if(!isRangeValid(startDate, endDate)) {
                    showMessage("开始时间不能小于结束时间")
                } else {
                    findViewById<TextView>(R.id.txt_start_day).text = startDate
                    this.startDate = LocalDate.parse(startDate)
                }
            } else {
                showMessage("开始时间不能小于当前日期")
            }
        } else if(event.type == DateSelectEvent.TYPE_END) {
            val endDate = "$year-$month-$day"
            if(isNotBeforeToday(endDate) || !checkToday) {
                val startDate = findViewById<TextView>(R.id.txt_start_day).text.toString()
                // Mirrors the start branch: while the start view still shows its prompt, only the
                // today check applies.
                if(!TextUtils.isEmpty(startDate) && startDate.contains("选择开始日期")) {
                    findViewById<TextView>(R.id.txt_end_day).text = endDate
                    this.endDate = LocalDate.parse(endDate)
                } else if(!isRangeValid(startDate, endDate)) {
                    showMessage("开始时间不能小于结束时间")
                } else {
                    findViewById<TextView>(R.id.txt_end_day).text = endDate
                    this.endDate = LocalDate.parse(endDate)
                }
            } else {
                showMessage("结束时间不能小于当前日期")
            }
        }
    }

    fun showMessage(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("提示信息")
        builder.setMessage(msg)
        builder.setPositiveButton("关闭", null)
        builder.setCancelable(false)
        builder.show()
    }

    fun setDates(startDate: LocalDate?, endDate: LocalDate?) {
        this.endDate = endDate
        this.startDate = startDate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because its findViewById calls look up views in
        // it.
        setContentView(R.layout.dialog_daterange_select)
        initView()
        // Unregistered on every dismissal: the buttons, back or a tap outside.
        EventBusHelper.register(this)
        setOnDismissListener { EventBusHelper.unregister(this) }
    }

    fun close() {
        EventBusHelper.unregister(this)
        dismiss()
    }

    fun isNotBeforeToday(date: String) : Boolean {
        // Today is turned into the same ISO string form so it goes through the same
        // parse-and-compare path.
        val today = LocalDate.now().toString()
        return isRangeValid(today, date)
    }

    fun isRangeValid(beginDate: String?, endDate: String?) : Boolean {
        // Counts whole days from begin to end: an end two days before the begin gives -2 and
        // fails, and the same day gives 0 and passes.
        val days = Days.daysBetween(LocalDate.parse(beginDate), LocalDate.parse(endDate))
        return days.days >= 0
    }
}
