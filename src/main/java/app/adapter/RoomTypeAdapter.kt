/*
 * Feeds a BaseAdapter list of ActModel options, each showing a name and an icon, with at most one
 * row marked as selected. selectedPosition holds the marked index, and -1 means none. getView
 * reuses convertView and keeps the view lookups in a holder stored in the tag.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.alveza.datasdk.model.ActModel
import com.alveza.lxy.R

class RoomTypeAdapter(private val context: Context) : BaseAdapter() {
    private var items = ArrayList<ActModel>()
    private var selectedPosition = -1

    /**
     * parentId is used directly as the selected index. For example, passing 2 marks the third row,
     * while -1 keeps the earlier selection.
     */
    fun setItems(list: ArrayList<ActModel>, parentId:Int) {
        items = list
        if (parentId != -1) {
            selectedPosition = parentId
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: RoomTypeViewHolder
        var convertView = convertView
        // A view is inflated only when none is recycled. The holder is saved in the tag so the
        // findViewById lookups run once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.room_type_item, null)
            holder = RoomTypeViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as RoomTypeViewHolder
        }

        holder.name.text = items[position].name
        // The selected row gets the radio drawable and every other row gets the checkbox drawable.
        if (selectedPosition == position) {
            holder.icon.setBackgroundResource(R.drawable.use_radio_true)
        } else {
            holder.icon.setBackgroundResource(R.drawable.menu_checkbox_box_checked)
        }
        return convertView!!
    }

    /**
     * This does not notify the adapter, so the icons change only when getView next runs.
     */
    public fun setSelectedPosition(position:Int) {
        selectedPosition = position
    }

    class RoomTypeViewHolder(view: View?) {
        val name = view?.findViewById<View>(R.id.tv_option) as TextView
        val icon = view?.findViewById<View>(R.id.iv_bg) as ImageView
    }
}
