/*
 * Shows a ranking list in which position 0 is a header with three podium slots and mode tabs, and
 * every later position is one ranked row. setData replaces the list and displayId and redraws
 * everything. Both view holders read the adapter's items, and the header reads displayId when a
 * tab is tapped. Tapping a tab recolours the three tabs, changes the column heading and asks the
 * view model to load the ranking again with mode 1, 2 or 3. Rows flagged as the user's own are
 * highlighted and open the achievement screen.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import lib.core.base.image.ImageLoader
import app.rank.viewmodel.AchieveTopViewModel
import app.util.IntentHelper
import app.util.TextFormatUtils
import com.alveza.datasdk.model.Active
import com.alveza.lxy.R
import com.alveza.lxy.views.CircleImageView
import kotlinx.android.extensions.LayoutContainer

/**
 * Holds the activity used for image loading and navigation, and the view model that the header
 * tabs call.
 */
class RankAdapter(
    val activity: Activity,
    private val viewModel: AchieveTopViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries in display order; index 0 sits under the header row, and indexes 1 to 3 also fill
     * the header's three podium slots.
     */
    private var items = listOf<Active>()
    /**
     * View type returned for position 0; any other value from the default getItemViewType selects
     * a normal row.
     */
    private val topViewType = 1
    /**
     * Passed back to loadAchieveTop on each tab tap so a reload keeps the same scope; holds 7
     * until setData first sets it.
     */
    private var displayId = 7

    /**
     * Chooses the layout by the type from getItemViewType, so only position 0 inflates the header
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == topViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_top_rank, parent, false)
            return HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rank, parent, false)
            return RankViewHolder(view)
        }
    }

    /**
     * Counts every entry including index 0, so the header takes the place of the first entry's
     * row: three entries give one header and rows at positions 1 and 2.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception during binding is printed and dropped, so a failing row stays partly bound
        // instead of stopping the list.
        try {
            val active = items[position]
            if (holder is RankViewHolder) {
                holder.bind(active, position)
            } else if (holder is HeaderViewHolder) {
                holder.bindTopThree()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Keeps the given list rather than a copy and forces a full rebind, so the header's slots and
     * the rows all pick up the new entries.
     */
    fun setData(list: List<Active>, displayId: Int) {
        this.items = list
        this.displayId = displayId
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Each slot is filled only when the list is long enough, so with two entries only the
         * first slot is set and the others keep whatever the recycled view last showed.
         */
        fun bindTopThree() {
            if (items.size > 1) {
                val active = items[1]
                ImageLoader.getInstance().loadImage(
                    activity,
                    TextFormatUtils.resolveImageUrl(active.avatar),
                    containerView.findViewById<CircleImageView>(R.id.iv_top_one_avatar),
                    RequestOptions().centerCrop()
                )
                containerView.findViewById<TextView>(R.id.txt_top_one).text = active.staff_name
            }
            if (items.size > 2) {
                val active = items[2]
                ImageLoader.getInstance().loadImage(
                    activity,
                    TextFormatUtils.resolveImageUrl(active.avatar),
                    containerView.findViewById<CircleImageView>(R.id.iv_top_second_avatar),
                    RequestOptions().centerCrop()
                )
                containerView.findViewById<TextView>(R.id.txt_top_second).text = active.staff_name
            }
            if (items.size > 3) {
                val active = items[3]
                ImageLoader.getInstance().loadImage(
                    activity,
                    TextFormatUtils.resolveImageUrl(active.avatar),
                    containerView.findViewById<CircleImageView>(R.id.iv_top_three_avatar),
                    RequestOptions().centerCrop()
                )
                containerView.findViewById<TextView>(R.id.txt_top_three).text = active.staff_name
            }
            // Listeners are set again on each bind and replace the previous ones; the lambdas read
            // displayId when tapped, so a tap uses the value from the latest setData.
            containerView.findViewById<TextView>(R.id.txt_table_num).setOnClickListener {
                containerView.findViewById<TextView>(R.id.txt_table_num)
                    .setBackgroundResource(R.drawable.solid_rec_green_r5)
                containerView.findViewById<TextView>(R.id.txt_sessions)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_cash_pledge)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_banquet_type).text = "桌数"
                // Mode 1 belongs to this tab and the other tabs send 2 and 3; the highlight and
                // heading change at once, before any new data returns.
                viewModel.loadAchieveTop(displayId, 1)
            }
            containerView.findViewById<TextView>(R.id.txt_sessions).setOnClickListener {
                containerView.findViewById<TextView>(R.id.txt_table_num)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_sessions)
                    .setBackgroundResource(R.drawable.solid_rec_green_r5)
                containerView.findViewById<TextView>(R.id.txt_cash_pledge)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_banquet_type).text = "场数"
                viewModel.loadAchieveTop(displayId, 2)
            }
            containerView.findViewById<TextView>(R.id.txt_cash_pledge).setOnClickListener {
                containerView.findViewById<TextView>(R.id.txt_table_num)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_sessions)
                    .setBackgroundResource(R.drawable.solid_rec_line_gray_r5)
                containerView.findViewById<TextView>(R.id.txt_cash_pledge)
                    .setBackgroundResource(R.drawable.solid_rec_green_r5)
                containerView.findViewById<TextView>(R.id.txt_banquet_type).text = "押金"
                viewModel.loadAchieveTop(displayId, 3)
            }
        }
    }

    inner class RankViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(active: Active, position: Int) {
            // The adapter position is shown as the rank, so the row at position 1 reads 1;
            // position 0 never reaches here because it is the header.
            containerView.findViewById<TextView>(R.id.txt_rank_num).text = position.toString()
            containerView.findViewById<TextView>(R.id.txt_rank_name).text = active.staff_name
            containerView.findViewById<TextView>(R.id.txt_rank_table_num).text = active.num
            ImageLoader.getInstance().loadImage(
                activity,
                TextFormatUtils.resolveImageUrl(active.avatar),
                containerView.findViewById<CircleImageView>(R.id.iv_rank_avatar),
                RequestOptions().centerCrop()
            )
            // The current user's own row is highlighted and opens the achievement screen
            if (active.mine == 1) {
                // Both branches set a background and a listener because rows are recycled; without
                // the else branch a reused row would keep another row's highlight and click
                // action.
                containerView.findViewById<LinearLayout>(R.id.ll_top_rank_item)
                    .setBackgroundResource(R.drawable.shap_rec_orange_corner_5)
                containerView.findViewById<LinearLayout>(R.id.ll_top_rank_item)
                    .setOnClickListener { IntentHelper.openAchieve(activity) }
            } else {
                containerView.findViewById<LinearLayout>(R.id.ll_top_rank_item)
                    .setBackgroundResource(R.color.white)
                // A do-nothing listener replaces the achievement action on rows that are not the
                // user's own.
                containerView.findViewById<LinearLayout>(R.id.ll_top_rank_item)
                    .setOnClickListener(NoOpClickListener)
            }
        }
    }

    /**
     * Stateless listener shared by every row that is not the user's own.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    // Position 0 holds the top-three header
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            topViewType
        else super.getItemViewType(position)
    }
}
