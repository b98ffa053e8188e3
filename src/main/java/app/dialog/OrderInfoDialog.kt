/*
 * Shows one booking's details in a dialog and sends the user's change, delete and photo taps to a
 * listener. Callers hand over data through setData or setDataWithTitle, and call setEditable,
 * before the dialog is created. onCreate inflates the layout and calls bindViews once; bindViews
 * reads the stored fields, fills the text views, reveals optional rows and wires the buttons.
 * showPhotos splits the attached files into two groups of up to five thumbnails and records each
 * one in photos under a slot number from 1 to 10. Each image's click handler passes its slot to
 * notifyPhotoClick, which looks up the path handed to the listener.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alveza.datasdk.model.ActModel
import com.alveza.datasdk.model.FileModel
import com.alveza.datasdk.model.HallModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderInfoModel
import com.alveza.datasdk.model.PackageModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.lxy.R
import com.alveza.lxy.models.PhotoModel

import com.bumptech.glide.request.RequestOptions
import app.core.common.dialog.BaseDialog
import lib.core.base.image.ImageLoader
import app.util.DateUtils
import app.util.HallManager
import app.util.TextFormatUtils
import app.util.TimePeriodMapper

/**
 * The display fields below are read only when bindViews runs, so data set after the dialog was
 * first created does not refresh the views.
 */
class OrderInfoDialog(context: Context?) : BaseDialog(context) {
    /**
     * The whole payload as given to the setter; this, not order, is what the change and delete
     * callbacks receive.
     */
    private var orderData: OrderInfoDataModel? = null
    /**
     * The booking record taken from orderData.order; when it is null, bindViews treats both change
     * and delete as allowed.
     */
    private var order: OrderInfoModel? = null
    private var listener: OrderActionListener? = null
    private var title: String? = null
    /**
     * Lookup lists that turn ids on the order into display names; halls comes from the caller
     * directly, while staffs, acts and packages come from orderData.
     */
    private var halls: List<HallModel>? = ArrayList()
    private var staffs: ArrayList<StaffModel>? = ArrayList()
    private var acts: ArrayList<ActModel>? = ArrayList()
    private var packages: ArrayList<PackageModel>? = ArrayList()
    /**
     * Defaults to true; when false, the change and delete buttons are never revealed, whatever the
     * order's allow flags say.
     */
    private var editable = true
    /**
     * Maps slot number to photo: 1–5 for the first file group and 6–10 for the second. showPhotos
     * fills it and notifyPhotoClick reads it.
     */
    private var photos: MutableMap<Int, PhotoModel> = LinkedHashMap()

    /**
     * Callbacks for the dialog's actions; onChange and onDelete fire before the dialog dismisses
     * itself.
     */
    interface OrderActionListener {
        fun onDelete(orderInfoDataModel: OrderInfoDataModel?)
        fun onChange(orderInfoDataModel: OrderInfoDataModel?)

        // Receives the tapped view and the path stored for that slot; it is not called when the
        // path is empty.
        fun onPhotoClick(view: View?, photo: String?)
    }

    fun getListener(): OrderActionListener? {
        return listener
    }

    /**
     * Read-only access to the payload passed to the setter, used as the argument for onChange and
     * onDelete.
     */
    val orderInfoData: OrderInfoDataModel?
        get() {
            return orderData
        }

    /**
     * Fills the inflated layout from the stored fields and attaches every click handler; it must
     * run after setContentView, since findViewById searches the dialog's content. Null order
     * values become null texts, except the deposit and creation time, which fall back to "0".
     */
    fun bindViews() {
        findViewById<TextView>(R.id.txt_book_name)?.text = order?.contact
        findViewById<TextView>(R.id.txt_book_phone)?.text = order?.phone
        findViewById<TextView>(R.id.txt_book_start_date)?.text = order?.start_day
        // The raw hour value is shown only after passing through TimePeriodMapper.
        findViewById<TextView>(R.id.txt_book_date_start_time)?.text =
            TimePeriodMapper.toChinesePeriod(order?.start_hour)
        findViewById<TextView>(R.id.txt_book_end_date)?.text = order?.end_day
        findViewById<TextView>(R.id.txt_book_date_end_time)?.text =
            TimePeriodMapper.toChinesePeriod(order?.end_hour)
        // Hall, act, package and staff ids are resolved to names against the lookup lists by
        // static helpers.
        findViewById<TextView>(R.id.txt_book_room_name)?.text =
            HallManager.getHallName(order?.hall_id, halls)
        findViewById<TextView>(R.id.txt_book_room_type)?.text =
            ActModel.getActName(order?.act_id, acts)
        // The title label keeps its layout text unless a non-empty title was supplied.
        if (!title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title)?.text = title
        }
        // When the act's ranged value is 1, two label texts are replaced with alternate wording;
        // any other value leaves the layout labels as they are.
        val actRanged = ActModel.getActRanged(order?.act_id, acts)
        if (actRanged == 1) {
            findViewById<TextView>(R.id.tv_book_time)?.text = "使用时间:"
            findViewById<TextView>(R.id.tv_book_room_name)?.text = "    人数:"
        }
        findViewById<TextView>(R.id.txt_book_room_num)?.text = order?.table_num
        findViewById<TextView>(R.id.txt_room_dining_standard)?.text =
            PackageModel.getPackageName(order?.package_id, packages)
        // A null yuan shows as "0" rather than as an empty field.
        findViewById<TextView>(R.id.txt_book_cash_pledge)?.text = order?.yuan ?: "0"
        findViewById<TextView>(R.id.txt_room_salesman)?.text =
            StaffModel.getStaffName(order?.staff_id, staffs)
        // ctime goes to DateUtils.formatEpochSeconds, with "0" substituted when it is absent.
        findViewById<TextView>(R.id.txt_book_day_time)?.text =
            DateUtils.formatEpochSeconds(order?.ctime ?: "0")
        // The notes row is revealed only for non-empty content; otherwise it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(order?.content)) {
            findViewById<LinearLayout>(R.id.ll_book_otherinfo)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_book_otherinfo)?.text = order?.content
        }
        val startDay = order?.start_day
        val startHour = order?.start_hour
        val endDay = order?.end_day
        val endHour = order?.end_hour

        // The end-time row is shown only when all four values are present and the booking spans
        // something: different days, or the same day with different hours. Example: both days
        // equal, start hour 10 and end hour 14, so the row is shown; with both hours 10 the row is
        // left untouched.
        if (!startDay.isNullOrEmpty() && !endDay.isNullOrEmpty() && !startHour.isNullOrEmpty() && !endHour.isNullOrEmpty()) {
            if (startDay != endDay) {
                findViewById<LinearLayout>(R.id.ll_book_end_time)?.visibility = View.VISIBLE
            } else if (startHour != endHour) {
                findViewById<LinearLayout>(R.id.ll_book_end_time)?.visibility = View.VISIBLE
            }
        }
        // Fills the thumbnails and the photos map that the image handlers below read.
        showPhotos(order?.files)
        // Change is revealed when there is no order or modify_allow is anything other than 0 (null
        // included), and only when editable is true; delete follows the same rule with
        // cancel_allow.
        if (order == null || order?.modify_allow != 0) {
            if (editable) findViewById<Button>(R.id.btn_change)?.visibility = View.VISIBLE
        }
        if (order == null || order?.cancel_allow != 0) {
            if (editable) findViewById<Button>(R.id.btn_delete)?.visibility = View.VISIBLE
        }
        // Exit only dismisses the dialog. Change and delete first notify the listener, if any,
        // with the whole payload and then dismiss.
        findViewById<Button>(R.id.btn_exit).setOnClickListener(View.OnClickListener { v: View? -> this.dismiss() })
        findViewById<Button>(R.id.btn_change)
            .setOnClickListener { v: View? -> listener?.onChange(orderInfoData); this.dismiss() }
        findViewById<Button>(R.id.btn_delete)
            .setOnClickListener { v: View? -> listener?.onDelete(orderInfoData); this.dismiss() }
        // Each thumbnail passes a fixed slot number: iv_add_photo1–5 map to 1–5, matching the keys
        // showPhotos writes for the first group. Tapping a slot with no entry does nothing.
        findViewById<ImageView>(R.id.iv_add_photo1).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_photo1),
                1
            )
        }
        findViewById<ImageView>(R.id.iv_add_photo2).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_photo2),
                2
            )
        }
        findViewById<ImageView>(R.id.iv_add_photo3).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_photo3),
                3
            )
        }
        findViewById<ImageView>(R.id.iv_add_photo4).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_photo4),
                4
            )
        }
        findViewById<ImageView>(R.id.iv_add_photo5).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_photo5),
                5
            )
        }
        // iv_add_other_photo1–5 map to slots 6–10, the keys used for the second file group.
        findViewById<ImageView>(R.id.iv_add_other_photo1).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_other_photo1),
                6
            )
        }
        findViewById<ImageView>(R.id.iv_add_other_photo2).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_other_photo2),
                7
            )
        }
        findViewById<ImageView>(R.id.iv_add_other_photo3).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_other_photo3),
                8
            )
        }
        findViewById<ImageView>(R.id.iv_add_other_photo4).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_other_photo4),
                9
            )
        }
        findViewById<ImageView>(R.id.iv_add_other_photo5).setOnClickListener { view: View? ->
            notifyPhotoClick(
                findViewById<ImageView>(R.id.iv_add_other_photo5),
                10
            )
        }
    }

    /**
     * This runs when the dialog is first shown, so the setters must be called before show for the
     * views to reflect them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // layout resource id
        setContentView(R.layout.dialog_order_info)
        bindViews()
    }

    /**
     * Same as setDataWithTitle with no title, so any title set earlier is kept.
     */
    fun setData(orderData: OrderInfoDataModel?, halls: List<HallModel>?) {
        this.setDataWithTitle(orderData, halls, null)
    }

    fun setDataWithTitle(
        orderData: OrderInfoDataModel?,
        halls: List<HallModel>?,
        title: String?
    ) {
        // When orderData is null, order, staffs, acts and packages keep their previous values,
        // while halls is always replaced.
        this.orderData = orderData
        if (orderData != null) {
            order = orderData.order
            staffs = orderData.staff
            acts = orderData.act
            packages = orderData.packages
        }
        this.halls = halls

        // A null or empty title does not clear one set earlier.
        if (!TextUtils.isEmpty(title)) {
            this.title = title
        }
    }

    /**
     * Only bindViews reads this, so it must be called before the dialog is shown.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    /**
     * Splits files by type: "1" goes to the first group, "2" to the second, and files with a null
     * or other type are dropped. Each group fills up to five slots in list order; a sixth file or
     * later is ignored. Example: types "1", "2", "1" fill slots 1 and 2 of the first group and
     * slot 6 of the second.
     */
    fun showPhotos(files: List<FileModel>?) {
        // With no files, the photo views keep their layout state and photos stays as it was.
        if (files == null || files.isEmpty()) {
            return
        }
        val deals: ArrayList<FileModel> = ArrayList<FileModel>()
        val others: ArrayList<FileModel> = ArrayList<FileModel>()
        files.forEach { fileModel ->
            val type = fileModel.type ?: return@forEach
            when (type) {
                "1" -> {
                    deals.add(fileModel)
                }

                "2" -> {
                    others.add(fileModel)
                }
            }
        }
        // A group's header and image row are shown only when that group has at least one file.
        if (!deals.isEmpty()) {
            findViewById<TextView>(R.id.tv_deal)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.ll_image_deal)?.visibility = View.VISIBLE
            deals.forEachIndexed { position, fileModel ->
                when (position) {
                    0 -> {
                        findViewById<ImageView>(R.id.iv_add_photo1)?.visibility = View.VISIBLE
                        // Records the file under slot 1 so that a tap on iv_add_photo1 finds it;
                        // every entry in this group is built with 1 as its last argument.
                        photos[1] =
                            PhotoModel(fileModel.title, fileModel.file, 1)
                        // Loads the URL that TextFormatUtils.resolveImageUrl derives from the file
                        // value into the view, center-cropped.
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_photo1),
                            RequestOptions().centerCrop()
                        )
                    }

                    1 -> {
                        findViewById<ImageView>(R.id.iv_add_photo2)?.visibility = View.VISIBLE
                        photos[2] =
                            PhotoModel(fileModel.title, fileModel.file, 1)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_photo2),
                            RequestOptions().centerCrop()
                        )
                    }

                    2 -> {
                        findViewById<ImageView>(R.id.iv_add_photo3)?.visibility = View.VISIBLE
                        photos[3] =
                            PhotoModel(fileModel.title, fileModel.file, 1)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_photo3),
                            RequestOptions().centerCrop()
                        )
                    }

                    3 -> {
                        findViewById<ImageView>(R.id.iv_add_photo4)?.visibility = View.VISIBLE
                        photos[4] =
                            PhotoModel(fileModel.title, fileModel.file, 1)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_photo4),
                            RequestOptions().centerCrop()
                        )
                    }

                    4 -> {
                        findViewById<ImageView>(R.id.iv_add_photo5)?.visibility = View.VISIBLE
                        photos[5] =
                            PhotoModel(fileModel.title, fileModel.file, 1)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_photo5),
                            RequestOptions().centerCrop()
                        )
                    }
                }
            }
        }
        // The second group uses the same pattern, with slots offset by five and 2 as the last
        // PhotoModel argument.
        if (!others.isEmpty()) {
            findViewById<TextView>(R.id.tv_other)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.ll_image_other)?.visibility = View.VISIBLE
            others.forEachIndexed { position, fileModel ->
                when (position) {
                    0 -> {
                        findViewById<ImageView>(R.id.iv_add_other_photo1)?.visibility = View.VISIBLE
                        photos[6] =
                            PhotoModel(fileModel.title, fileModel.file, 2)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_other_photo1),
                            RequestOptions().centerCrop()
                        )
                    }

                    1 -> {
                        findViewById<ImageView>(R.id.iv_add_other_photo2)?.visibility = View.VISIBLE
                        photos[7] =
                            PhotoModel(fileModel.title, fileModel.file, 2)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_other_photo2),
                            RequestOptions().centerCrop()
                        )
                    }

                    2 -> {
                        findViewById<ImageView>(R.id.iv_add_other_photo3)?.visibility = View.VISIBLE
                        photos[8] =
                            PhotoModel(fileModel.title, fileModel.file, 2)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_other_photo3),
                            RequestOptions().centerCrop()
                        )
                    }

                    3 -> {
                        findViewById<ImageView>(R.id.iv_add_other_photo4)?.visibility = View.VISIBLE
                        photos[9] =
                            PhotoModel(fileModel.title, fileModel.file, 2)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_other_photo4),
                            RequestOptions().centerCrop()
                        )
                    }

                    4 -> {
                        findViewById<ImageView>(R.id.iv_add_other_photo5)?.visibility = View.VISIBLE
                        photos[10] =
                            PhotoModel(fileModel.title, fileModel.file, 2)
                        ImageLoader.getInstance().load(
                            context,
                            TextFormatUtils.resolveImageUrl(fileModel.file),
                            findViewById<ImageView>(R.id.iv_add_other_photo5),
                            RequestOptions().centerCrop()
                        )
                    }
                }
            }
        }
    }

    /**
     * Looks up the alias in photos and forwards that photo's key to the listener. It returns
     * silently when the map is empty, the slot has no entry or the key is empty. The view is
     * passed through unchanged.
     */
    fun notifyPhotoClick(view: View?, alias: Int) {
        if (photos.isEmpty()) {
            return
        }
        if (photos.containsKey(alias)) {
            val photo = photos[alias]
            val path = photo?.key
            if (TextUtils.isEmpty(path)) {
                return
            }
            listener?.onPhotoClick(view, path)
        }
    }

    /**
     * The click handlers read the listener on each click, so it can be set or replaced even after
     * the dialog is shown.
     */
    fun setListener(listener: OrderActionListener?) {
        this.listener = listener
    }
}
