/*
 * Shows a numbered RecyclerView list of temporary orders, one OrderHolder row per OrderInfoModel.
 * setData replaces the whole list and rebinds every row. Tapping a row asks TempOrderViewModel to
 * load that order's preview, and a marker shows on rows whose staff id equals the signed-in staff
 * id from UserSession.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.base.helper.UserSession
import app.rank.viewmodel.TempOrderViewModel
import app.util.DateUtils
import com.alveza.datasdk.model.OrderInfoModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.lxy.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_temp_order.*

class OrderAdapter(activity: Activity, private val viewModel: TempOrderViewModel) : RecyclerView.Adapter<OrderAdapter.OrderHolder>() {

    // The list starts empty, so the item count is 0 until setData runs.
    private var data: List<OrderInfoModel> = emptyList()

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        // The row number is 1-based, so the first row shows "1".
        holder.bind(data[position], position + 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_temp_order, parent, false)
        return OrderHolder(view)
    }

    // Keeps the given list reference, and notifyDataSetChanged rebinds every visible row.
    fun setData(array: ArrayList<OrderInfoModel>, staffs: ArrayList<StaffModel>) {
        data = array
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class OrderHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(item: OrderInfoModel, position: Int) {
            with(containerView) {
                tv_name.text = item.contact
                // A null ctime is passed to the formatter as "0".
                tv_date.text = DateUtils.formatEpochSeconds(item.ctime ?: "0")
                tv_staff.text = item.staff_name
                tv_num.text = position.toString()
                tv_type.text = item.act_name
                // Both branches set the marker's visibility, so a reused holder never keeps the
                // previous order's state.
                if (item.staff_id == UserSession.getStaffId().toInt()) {
                    fl_me.visibility = View.VISIBLE
                } else {
                    fl_me.visibility = View.GONE
                }
                rl_root.setOnClickListener {
                    viewModel.loadTempOrderPreview(item.id!!)
                }
            }
        }
    }

}
