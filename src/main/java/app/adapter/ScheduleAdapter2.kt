/*
 * Lists banquet schedule entries, one row per entry, showing date and time period, hall, contact,
 * event name and a partly masked phone number. setData swaps in a new schedule list and redraws
 * every row. Tapping a row asks the view model to load that order's preview by its id. Tapping the
 * phone field hands the full, unmasked number to the dialler helper.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.rank.viewmodel.ScheduleOrderViewModel
import app.util.TimePeriodMapper
import app.util.Validators
import com.alveza.datasdk.model.ScheduleModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.lxy.R
import kotlinx.android.extensions.LayoutContainer

class ScheduleAdapter2(
    val activity: Activity,
    private val viewModel: ScheduleOrderViewModel
) : RecyclerView.Adapter<ScheduleAdapter2.ScheduleViewHolder>() {
    /**
     * Replaced as a whole by setData; starts empty so the list shows nothing before data arrives.
     */
    private var schedules: List<ScheduleModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_schedule, parent, false)
        return ScheduleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return schedules.size
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.bind(schedules[position])
    }

    /**
     * Keeps a reference to the passed schedule list rather than a copy, then rebinds every row.
     */
    fun setData(schedules: ArrayList<ScheduleModel>, staffs: ArrayList<StaffModel>) {
        this.schedules = schedules
        notifyDataSetChanged()
    }

    inner class ScheduleViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(schedule: ScheduleModel) {
            // Uses the first ten characters of start_date, then two spaces and the period text
            // that TimePeriodMapper gives for start_hour.
            containerView.findViewById<TextView>(R.id.txt_banquet_time).text =
                    "${schedule.start_date?.substring(0, 10)}  ${TimePeriodMapper.toChinesePeriod(schedule.start_hour)}"
            containerView.findViewById<TextView>(R.id.txt_banquet_room_name).text =
                    schedule.hall_name
            containerView.findViewById<TextView>(R.id.txt_banquet_book_name).text = schedule.contact
            containerView.findViewById<TextView>(R.id.txt_banquet_type).text = schedule.act_name
            if (schedule.phone != null) {
                // Long numbers are shown with digits 4 to 7 masked
                if (schedule.phone!!.length > 7) {
                    // Keeps the first three characters and everything from index 7 on: an 11-digit
                    // 12345678901 shows as 123****8901.
                    val showPhone = "${schedule.phone!!.substring(
                        0,
                        3
                    )}****${schedule.phone!!.substring(7, schedule.phone!!.length)}"
                    containerView.findViewById<TextView>(R.id.txt_banquet_book_phone).text =
                            showPhone
                } else {
                    // Numbers of seven characters or fewer are shown unmasked.
                    containerView.findViewById<TextView>(R.id.txt_banquet_book_phone).text =
                            schedule.phone
                }
            } else {
                // Empty text clears any number left by a recycled row.
                containerView.findViewById<TextView>(R.id.txt_banquet_book_phone).text = ""
            }
            // Listeners are set on each bind so a recycled row acts on its current schedule's id.
            containerView.findViewById<LinearLayout>(R.id.ll_item_sheule_root)
                .setOnClickListener {
                    viewModel.loadOrderPreview(schedule.id)
                }
            containerView.findViewById<TextView>(R.id.txt_banquet_book_phone).setOnClickListener {
                // Dials the full stored number, not the masked text; a null phone makes the tap do
                // nothing.
                schedule.phone?.let { phone -> Validators.dialNumber(phone, activity) }
            }
        }
    }
}
