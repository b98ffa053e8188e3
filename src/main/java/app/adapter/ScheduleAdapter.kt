/*
 * Shows a RecyclerView of schedule entries under one summary header. Position 0 is the header
 * (StatHolder with the hall, table and amount totals from Stat), and position n maps to data[n-1],
 * so getItemCount adds one. updateData replaces both the list and the stats, then rebinds
 * everything. A row tap loads the order preview only for status "0", and tapping the phone dials
 * it through Validators.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.DateUtils
import app.util.TextFormatUtils
import app.util.Validators
import app.viewmodel.AchieveViewModel
import com.alveza.datasdk.model.ScheduleModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.datasdk.model.Stat
import com.alveza.lxy.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_achieve_item.*
import kotlinx.android.synthetic.main.layout_header_achieve_item.*

class ScheduleAdapter(val activity: Activity, private val viewModel: AchieveViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<ScheduleModel> = emptyList()
    // The default Stat lets the header bind before the first updateData call.
    private var stat: Stat = Stat()
    // The value -1 differs from the default type that super returns for every other position.
    private val TYPE_HEADER = -1

    fun updateData(array: ArrayList<ScheduleModel>, staffs: ArrayList<StaffModel>, stat: Stat) {
        data = array
        this.stat = stat
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding is printed, and that row keeps whatever it showed before.
        try {
            if (holder is BanquetHolder) {
                // The header takes position 0, so position 1 reads data[0].
                val item = data[position - 1]
                holder.bind(item)
            } else if (holder is StatHolder) {
                holder.bindStat(stat)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the header, so an empty list still yields one item.
        return data.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_header_achieve_item, parent, false)
            return StatHolder(view)
        }
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_achieve_item, parent, false)
        return BanquetHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        // Every position other than 0 gets the default type, which sends it to BanquetHolder in
        // onCreateViewHolder.
        return super.getItemViewType(position)
    }

    inner class BanquetHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(item: ScheduleModel) {
            with(containerView) {
                txt_banquet_time.text = DateUtils.formatEpochSeconds(item.ctime ?: "0")
                txt_banquet_room_name.text = item.hall_name
                txt_banquet_book_name.text = item.contact
                txt_banquet_type.text = item.act_name
                // Masks the middle digits of the phone number
                txt_banquet_book_phone.text = item.phone?.substring(0, 3) + "**" + item.phone?.substring(7)
                ll_item_achieve_root.setOnClickListener {
                    // Status "0" opens the preview. Any other value, including empty, only shows a
                    // toast saying the order was deleted.
                    if (!TextUtils.isEmpty(item.status) && item.status.equals("0")) {
                        viewModel.loadOrderPreview(item.id)
                    } else {
                        com.hjq.toast.ToastUtils.show("订单已删除")
                    }
                }
                txt_banquet_book_phone.setOnClickListener {
                    item.phone?.let {
                        Validators.dialNumber(it, activity)
                    }
                }

                // Status "-1" turns all five texts red and anything else turns them black. Both
                // branches set the colour so reused holders reset it.
                if (!TextUtils.isEmpty(item.status) && "-1" == item.status) {
                    txt_banquet_time.setTextColor(Color.RED)
                    txt_banquet_room_name.setTextColor(Color.RED)
                    txt_banquet_book_name.setTextColor(Color.RED)
                    txt_banquet_type.setTextColor(Color.RED)
                    txt_banquet_book_phone.setTextColor(Color.RED)
                } else {
                    txt_banquet_time.setTextColor(Color.BLACK)
                    txt_banquet_room_name.setTextColor(Color.BLACK)
                    txt_banquet_book_name.setTextColor(Color.BLACK)
                    txt_banquet_type.setTextColor(Color.BLACK)
                    txt_banquet_book_phone.setTextColor(Color.BLACK)
                }
            }
        }
    }

    inner class StatHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindStat(stat: Stat) {
            with(containerView) {
                // The hall and table totals get the 场 and 桌 unit suffixes.
                txt_sessions_num.text = stat.hall_total.toString() + "场"
                txt_table_num.text = stat.table_total.toString() + "桌"
                val yuanStr = TextFormatUtils.formatCount(stat.yuan_total.toString())
                // A formatted amount that already carries 万 or 亿 is shown as is; otherwise 元 is
                // appended, so "850" becomes "850元".
                if (!TextUtils.isEmpty(yuanStr) && (yuanStr.contains("万") || yuanStr.contains("亿"))) {
                    txt_cash_pledge_num.text = yuanStr
                } else {
                    txt_cash_pledge_num.text = "$yuanStr" + "元"
                }
            }
        }
    }

}
