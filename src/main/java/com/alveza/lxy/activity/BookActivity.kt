/*
 * Runs the booking form for one hall: it reads intent extras, then either fills the form from an
 * existing order or asks BookUploadViewModel for the hall's ready data, and finally posts the
 * collected fields as a map through the same view model. initIntentData must run before loadData,
 * because loadData branches on mOrderDataModel and reads mHallid and mOrderDate. loadData also
 * creates mBookViewModel, which the listeners from bindListeners call later. Picker choices come
 * back as EventBus events handled by the two onEvent methods. Photos go from camera or gallery
 * through onActivityResult, compression and upload, and land in mFilePictureMap under the slot
 * number held in photoNo.
 */
package com.alveza.lxy.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.alveza.datasdk.model.ActModel
import com.alveza.datasdk.model.FileModel
import com.alveza.datasdk.model.HallModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderInfoModel
import com.alveza.datasdk.model.PackageModel
import com.alveza.datasdk.model.PictureUpload
import com.alveza.datasdk.model.ReadyCurrentModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.datasdk.utils.HashMapReplaceNull
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity
import com.alveza.lxy.models.PhotoModel
import com.valrarix.custom.widget.picker.activity.ChineseDatePickerActivity
import com.valrarix.custom.widget.picker.activity.WheelActivity
import com.valrarix.custom.widget.picker.activity.WheelParam

import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_book.*

import app.adapter.RoomTypeAdapter
import ui.callback.TriggerCallback
import app.marker.EmptyMarker
import app.viewmodel.BookUploadViewModel
import app.dialog.DialogUtils
import app.util.HallManager
import app.util.ImageCompressor
import app.util.Logger
import app.util.TextFormatUtils
import app.util.TimePeriodMapper
import app.util.Validators
import app.util.autoDispose
import lib.core.base.utils.PhotoFileUtils
import common.util.ImageFileItem
import app.core.base.helper.UserSession
import com.hjq.toast.ToastUtils
import lib.core.base.image.ImageLoader
import lunar.CalendarEntry
import lunar.WheelEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.Days
import org.joda.time.LocalDate

import java.io.File

class BookActivity : BaseActivity() {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only reacts when
     * the result carries this same code.
     */
    private val PERMISSION_REQUEST_CODE = 17
    /**
     * Parcelable extra "orderinfodata"; a non-null value puts the screen in edit mode, and
     * loadData then uses its lists instead of calling loadReady.
     */
    var mOrderDataModel: OrderInfoDataModel? = null
    var mOrderInfoModel: OrderInfoModel? = null
    /**
     * Hall id, default 1 from the intent; the hall picker in onEvent(WheelEvent) replaces it.
     */
    var mHallid = 1
    /**
     * Used as an index into the two-entry key and label lists and selects which radio of the pair
     * updateTimeRadios checks.
     */
    var mStartTime = 0   //0，上午/晚上    1,下午
    /**
     * Its initial 1 is overwritten in initIntentData, which copies the start period into it.
     */
    var mEndTime = 1     //0，上午/晚上     1,下午
    var mOrderDate: LocalDate? = null
    /**
     * Chosen package id; -1 means none picked, and sendBookInfo then sends an empty string as
     * package_id.
     */
    var mPackageid = -1
    /**
     * Act id; while it is 0, the ready-data subscriber picks the first returned act and reloads
     * before filling the form.
     */
    var mActid = 0
    /**
     * Act shown as selected; ranged == 1 on it shows the end date row, requires no table limit and
     * enables the end fields in the request maps.
     */
    var mCurrentActModel: ActModel? = null
    var ismodify = false//是否修改
    var ismodifyPicture = false//是否修改附件
    /**
     * Set to 1 or 0 by the two sex radios and sent with the booking map.
     */
    var sexid: Int = 1
    /**
     * Staff id sent as "staffid"; default 1, replaced by the session staff id, the order's
     * keeper_id or the staff picker.
     */
    var staffid = 1

    /**
     * Halls, staff, acts and packages come from the ready response or from the order data; every
     * picker returns a position that indexes straight into one of these lists.
     */
    var mHalls: ArrayList<HallModel>? = ArrayList()//会议厅
    var mStaffs: ArrayList<StaffModel>? = ArrayList()
    var mActs: ArrayList<ActModel>? = ArrayList()
    var mPackages: ArrayList<PackageModel>? = ArrayList()

    /**
     * Photo slot number (1 to 10) to uploaded file; slots 1 to 5 hold type 1 files and 6 to 10
     * hold type 2. Every value is serialized into "files" on submit.
     */
    var mFilePictureMap: MutableMap<Int, PhotoModel> = mutableMapOf()
    /**
     * Slot tapped last; the upload subscriber reads it when the upload finishes, so the image
     * lands in whichever slot was tapped most recently.
     */
    var photoNo = 1

    /**
     * Labels of the checked start and end radios; TimePeriodMapper turns them into the hour values
     * sent to the server.
     */
    var mStatTimeStr: String = ""
    var mEndTimeStr: String = ""

    /**
     * Each label list pairs with a key list by index: index 0 and 1 line up with mStartTime and
     * mEndTime. initView looks up an order's hour keys in the key lists to recover those indexes.
     */
    val mMeeting = listOf<String>("", "")
    val mMeetingkey = listOf("morn", "after")

    val mWedding = listOf<String>("", "")
    val mWeddindkey = listOf("noon", "even")

    /**
     * Current section of the ready response; supplies table_max for the table count check and the
     * act and package lists.
     */
    var mReadyCurrentModel: ReadyCurrentModel? = null

    /**
     * From the "reserved" extra; when true, sendBookInfo calls saveTempBook instead of saveBook.
     */
    var mReservedOrder = false

    lateinit var mBookViewModel: BookUploadViewModel

    /**
     * File handed to the photo options dialog; onActivityResult reads it back for request code
     * 200.
     */
    private var cameraPhotoFile: File? = null

    /**
     * Created on the first selectAct call; later calls only refresh its items.
     */
    lateinit var mRoomTypesAdatper: RoomTypeAdapter

    override fun needsEventBus(): Boolean {
        return true
    }

    override fun showHeadBar(): Boolean {
        return true
    }

    /**
     * The title is set before initIntentData, which sets it again for edit mode. loadData has to
     * precede bindListeners because the listeners call into mBookViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book)
        getHeadBar().setTitle("")
        initIntentData()
        loadData()
        bindListeners()
    }

    /**
     * Reads the intent into fields. "time" defaults to 1, and the end period copies the start
     * period until the user or an order changes it.
     */
    fun initIntentData() {
        mOrderDataModel = intent.getParcelableExtra("orderinfodata")
        mHallid = intent.getIntExtra("hallid", 1)
        mReservedOrder = intent.getBooleanExtra("reserved", false)
        // The date extra is only cast and stored when present, so mOrderDate stays null and the
        // start day text is left alone otherwise.
        val serializableExtra = intent.getSerializableExtra("orderdate")
        if (serializableExtra != null)
            mOrderDate = serializableExtra as LocalDate?
        mStartTime = intent.getIntExtra("time", 1)
        mEndTime = mStartTime//默认
        if (mOrderDataModel != null) {
            ismodify = true
            getHeadBar().setTitle("")
        }
    }

    /**
     * Creates the view model and subscribes to its four subjects, each disposed automatically with
     * the activity. It then either schedules the first ready-data load (new booking) or copies the
     * order's lists and fills the view (edit).
     */
    fun loadData() {
        mBookViewModel = BookUploadViewModel(mActivity)
        (mBookViewModel.getLoadingSubject().`as`(autoDispose())).subscribe { state ->
            run {
                // Only state 2 goes on; any other state just shows its extra as a toast.
                if (state.state != 2) {
                    ToastUtils.show(state.extra.toString())
                } else {
                    mStaffs = mBookViewModel.readyResponse.staff

                    mReadyCurrentModel = mBookViewModel.readyResponse.current
                    mHalls = mBookViewModel.readyResponse.hall


                    mActs = mReadyCurrentModel?.act
                    mPackages = mReadyCurrentModel?.packages

                    // The first response for a new booking arrives with act id 0. If acts came
                    // back, the first one is taken and the data is reloaded for it, and the form
                    // is only filled when that second response arrives. Example: the acts returned
                    // have ids 5 and 7, so mActid becomes 5 and loadReady(hall, 5) runs; its
                    // response skips this branch because mActid is no longer 0.
                    if (mActid == 0 && mActs != null && mActs!!.size > 0) {
                        mActid = mActs!![0].id
                        mBookViewModel.loadReady(mHallid, mActid)
                        return@run
                    }
                    // act_id from the response, or -1 when the current section is missing;
                    // selectAct then falls back to the first act.
                    selectAct(mReadyCurrentModel?.act_id ?: -1)
                    initNoBookView()
                }
            }
        }

        (mBookViewModel.getAddBookSubject().`as`(autoDispose())).subscribe { state ->
            if (state.state != 2) {
                ToastUtils.show(state.extra.toString())
            } else {
                ToastUtils.show(state.extra.toString())
                EventBus.getDefault().post(EmptyMarker())
                finish()

            }
        }

        (mBookViewModel.getUploadPictureSubject().`as`(autoDispose())).subscribe { state ->
            if (state.state != 2) {
                ToastUtils.show(state.extra.toString())
            } else {
                // The uploaded key goes to slot photoNo, which is the slot tapped before the
                // picker opened.
                addPhotoViewPic(mBookViewModel.pictureUploadResponse, photoNo)

            }
        }
        (mBookViewModel.getCheckBookSubject().`as`(autoDispose())).subscribe { state ->
            if (state.state != 2) ToastUtils.show(state.extra.toString())
        }

        txt_roomname.text = HallManager.getHallName(mHallid)
        if (mOrderDate != null)
            txt_start_day.text = mOrderDate.toString()
        // A new booking loads ready data after a 100 ms delay, with mActid still 0, which starts
        // the first-act selection above. An edit reuses the order's staff, act and package lists
        // and never loads ready data here.
        if (mOrderDataModel == null) {
            val handler = Handler()
            handler.postDelayed(
                    { mBookViewModel.loadReady(mHallid, mActid) }, 100)

        } else {
            mOrderInfoModel = mOrderDataModel?.order
            mStaffs = mOrderDataModel?.staff
            mActs = mOrderDataModel?.act
            mPackages = mOrderDataModel?.packages
            // keeper_id seeds the staff id, and initView shows the matching name.
            staffid = mOrderInfoModel?.keeper_id ?: 1
            initView()
        }
    }

    /***
     * 新预订时填入默认值
     */
    fun initNoBookView() {
        // An empty session staff id falls back to 1; any other value goes through parseInt, which
        // throws on non-numeric text.
        var stffId = UserSession.getStaffId()
        staffid = if (TextUtils.isEmpty(stffId)) 1 else Integer.parseInt(stffId!!)
        initStaffView(UserSession.getStaffName(), staffid)
        if (mPackages != null && mPackages!!.size == 0) {
            txt_dining_standard.text = ""
        } else txt_dining_standard.text = ""
    }

    /**
     * Wires every control. Pickers and the calendar answer asynchronously through the EventBus
     * handlers, while radios and text fields write straight into fields.
     */
    fun bindListeners() {
        ll_room_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The hall is fixed once an order exists; only new bookings can open the hall
                // picker.
                if (mOrderDataModel != null) {
                    ToastUtils.show("不能修改宴会厅")
                    return
                }
                if (mHalls == null || (mHalls!!.size == 0)) return
                val mids = ArrayList<String>()
                mHalls?.let {
                    for (newsItem in it) {
                        mids.add(newsItem.name)
                    }
                }
                // The chosen index comes back in onEvent(WheelEvent) with TYPE_YUDING and indexes
                // mHalls.
                openWeelView(mids, "", WheelActivity.TYPE_YUDING)
            }
        })


        txt_dining_standard.setOnClickListener {
            diningStandard()
        }

        iv_dining_standard.setOnClickListener {
            diningStandard()
        }

        // Each radio writes its period index and its current label; updateTimeRadios may relabel
        // them later.
        rad_start_mon.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mStartTime = 0
                mStatTimeStr = buttonView.text.toString()
            }
        }
        rad_start_after.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mStartTime = 1
                mStatTimeStr = buttonView.text.toString()
            }
        }
        rad_end_mon.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mEndTime = 0
                mEndTimeStr = buttonView.text.toString()
            }
        }
        rad_end_after.setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                mEndTime = 1
                mEndTimeStr = buttonView.text.toString()
            }
        }
        /**
         * 检查焦点
         */
        edt_book_name.apply {
            // Gaining focus on the contact name field runs the availability check with the dates
            // and periods entered so far.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    Logger.info("hasfocus-->$hasFocus")
                    checkBookInfo()
                }
            }
        }
        txt_salesman.setOnClickListener {
            if (mStaffs == null || (mStaffs!!.size == 0)) return@setOnClickListener
            val mids = ArrayList<String>()
            mStaffs?.let {
                for (newsItem in it) {
                    mids.add(newsItem.name)
                }
            }
            openWeelView(mids, "", WheelActivity.TYPE_STAFF)
        }
        // Limits the table count to table_max once digits are entered. Example: with table_max 20
        // and a non-ranged act, typing 25 shows a toast and clears the field. A ranged act keeps
        // 25. With no ready model or a max of 0, nothing is checked.
        txt_room_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                var tablechars = s.toString()
                if (TextUtils.isEmpty(tablechars) || !(TextFormatUtils.isDigits(tablechars))) {
                    return
                }
                val number = tablechars.toIntOrNull()
                var table_max = if (mReadyCurrentModel != null) mReadyCurrentModel!!.table_max else 0
                if (table_max == 0) return
                if (number != null) {
                    if (number > table_max) {
                        if (mCurrentActModel == null || (mCurrentActModel!!.ranged != 1)) {
                            ToastUtils.show("不能大于最大桌数$table_max")
                            txt_room_num.setText("")
                        }
                    }
                }
            }
        })
        // Start and end pickers differ only by mode: MODE_NORMAL answers as a start date and
        // MODE_SPECIAL as an end date in onEvent(CalendarEntry).
        ll_start_day.setOnClickListener {
            ChineseDatePickerActivity.start(mActivity,
                    ChineseDatePickerActivity.TYPE_YUDING,
                    CalendarEntry.MODE_NORMAL)
        }
        ll_end_day.setOnClickListener {
            ChineseDatePickerActivity.start(mActivity,
                    ChineseDatePickerActivity.TYPE_YUDING,
                    CalendarEntry.MODE_SPECIAL)
        }
        rad_sex_man.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                sexid = 1
            }
        }
        rad_sex_female.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                sexid = 0
            }
        }

        // Clicks on slots 1 to 5 and 6 to 10 open the viewer for a filled slot or start the photo
        // flow for an empty one.
        btn_send.setOnClickListener {
            sendBookInfo()
        }

        iv_add_photo1.setOnClickListener {
            photoClick(iv_add_photo1, 1)
        }
        iv_add_photo2.setOnClickListener {
            photoClick(iv_add_photo2, 2)
        }
        iv_add_photo3.setOnClickListener {
            photoClick(iv_add_photo3, 3)
        }
        iv_add_photo4.setOnClickListener {
            photoClick(iv_add_photo4, 4)
        }
        iv_add_photo5.setOnClickListener {
            photoClick(iv_add_photo5, 5)
        }

        iv_add_other_photo1.setOnClickListener {
            photoClick(iv_add_other_photo1, 6)
        }
        iv_add_other_photo2.setOnClickListener {
            photoClick(iv_add_other_photo2, 7)
        }
        iv_add_other_photo3.setOnClickListener {
            photoClick(iv_add_other_photo3, 8)
        }
        iv_add_other_photo4.setOnClickListener {
            photoClick(iv_add_other_photo4, 9)
        }

        iv_add_other_photo5.setOnClickListener {
            photoClick(iv_add_other_photo5, 10)
        }

        // Long presses ask to clear the slot. Returning false leaves the long press unconsumed, so
        // the view may still deliver its click when released.
        iv_add_photo2.setOnLongClickListener {
            deletPhoto(2)
            false
        }

        iv_add_photo1.setOnLongClickListener {
            deletPhoto(1)
            false
        }
        iv_add_photo3.setOnLongClickListener {
            deletPhoto(3)
            false
        }
        iv_add_photo4.setOnLongClickListener {
            deletPhoto(4)
            false
        }
        iv_add_photo5.setOnLongClickListener {
            deletPhoto(5)
            false
        }

        iv_add_other_photo2.setOnLongClickListener {
            deletPhoto(7)
            false
        }

        iv_add_other_photo1.setOnLongClickListener {
            deletPhoto(6)
            false
        }
        iv_add_other_photo3.setOnLongClickListener {
            deletPhoto(8)
            false
        }
        iv_add_other_photo4.setOnLongClickListener {
            deletPhoto(9)
            false
        }
        iv_add_other_photo5.setOnLongClickListener {
            deletPhoto(10)
            false
        }
    }

    /***
     * 检查是否可以预订
     */
    fun checkBookInfo() {
        val startDate = txt_start_day.text
        val startTimeStr = this.mStatTimeStr
        if (!TextUtils.isEmpty(startDate)) {
            if (startDate.contains("选择开始日期")) {
                return
            }
        }
        if (!TextUtils.isEmpty(startTimeStr)) {
            if (startTimeStr.contains("")) {
                return
            }
        }

        var endTime = ""
        var endTimeStr = ""

        if (ll_end_date_time.visibility == View.VISIBLE) {
            endTime = txt_end_day.text.toString()
            endTimeStr = this.mEndTimeStr
            if (!TextUtils.isEmpty(endTime)) {
                if (endTime.contains("选择结束日期")) {
                    return
                }
            }
            if (!TextUtils.isEmpty(endTimeStr)) {
                if (endTimeStr.contains("")) {
                    return
                }
            }
        }


        // Keys sent here match the date and hour keys in sendBookInfo, so the check and the save
        // describe the same period.
        var map = HashMapReplaceNull<String, Any>()
        map["hall_id"] = mHallid
        map["act_id"] = mActid
        map["start_day"] = startDate
        map["end_day"] = startDate
        map["start_hour"] = TimePeriodMapper.toEnglishPeriod(startTimeStr)
        map["end_hour"] = TimePeriodMapper.toEnglishPeriod(startTimeStr)

        if (ll_end_date_time.visibility == View.VISIBLE) {
            map["end_day"] = endTime
            map["end_hour"] = TimePeriodMapper.toEnglishPeriod(endTimeStr)
        }

        mBookViewModel.checkBook(map)
    }

    /**
     * Checks the form in a fixed order (dates, periods, contact, phone format, table count) and
     * shows a toast at the first failure. Otherwise it builds the full booking map.
     */
    fun sendBookInfo() {
        var startDate = if (txt_start_day.text == "") "" else txt_start_day.text
        val startTimeStr = this.mStatTimeStr
        if (!TextUtils.isEmpty(startDate)) {
            if (startDate.contains("选择开始日期")) {
                ToastUtils.show("未选择开始日期")
                return
            }
        }
        if (!TextUtils.isEmpty(startTimeStr)) {
            if (startTimeStr.contains("")) {
                ToastUtils.show("未选择时间段")
                return
            }
        }
        var endTime = ""
        var endTimeStr = ""
        if (ll_end_date_time.visibility == View.VISIBLE) {

            endTime = txt_end_day.text.toString()
            endTimeStr = this.mEndTimeStr
            if (!TextUtils.isEmpty(endTime)) {
                if (endTime.contains("选择结束日期")) {
                    ToastUtils.show("未选择结束日期")
                    return
                }
            }
            if (!TextUtils.isEmpty(endTimeStr)) {
                if (endTimeStr.contains("")) {
                    ToastUtils.show("未选择时间段")
                    return
                }
            }
        }
        val contact = edt_book_name.text
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.show("请输入预订人信息")
            return
        }
        val phone = txt_book_phone.text
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号")
            return
        }
        if (!Validators.isMobilePhone(phone.toString())) {
            ToastUtils.show("请输入正确的手机号")
            return
        }
        var tablechars = txt_room_num.text
        if (mCurrentActModel != null && mCurrentActModel!!.ranged == 1) {
            if (TextUtils.isEmpty(tablechars)) {
                ToastUtils.show("")
                return
            }
        } else {
            if (TextUtils.isEmpty(tablechars)) {
                ToastUtils.show("")
                return
            }
        }
        val standarDiningdd = txt_dining_standard.text
        if (!TextUtils.isEmpty(standarDiningdd)) {
            if (!standarDiningdd.equals("")) {
            }
        }

        // An empty deposit field is sent as "0".
        val cash = txt_cash_pledge.text
        val yuan = if (TextUtils.isEmpty(cash)) "0" else cash.toString()
        val otherinfo = edt_book_otherinfo.text


        val map = HashMapReplaceNull<String, Any?>()
        map["hall_id"] = mHallid
        // Null for a new booking; an edit sends the existing order's id.
        map["order_id"] = mOrderInfoModel?.id
        map["act_id"] = mActid
        map["start_day"] = startDate
        map["end_day"] = startDate
        map["start_hour"] = TimePeriodMapper.toEnglishPeriod(startTimeStr)
        map["end_hour"] = TimePeriodMapper.toEnglishPeriod(startTimeStr)

        if (ll_end_date_time.visibility == View.VISIBLE) {
            map["end_day"] = endTime
            map["end_hour"] = TimePeriodMapper.toEnglishPeriod(endTimeStr)
        }

        if (mPackageid == -1)
            map["package_id"] = ""
        else
            map["package_id"] = mPackageid
        map["staffid"] = staffid
        map["contact"] = contact
        map["phone"] = phone
        map[""] = sexid
        map["table_num"] = tablechars
        map["yuan"] = yuan
        map["content"] = otherinfo
        // mutableMapOf keeps insertion order, so the files JSON lists photos in the order their
        // slots were filled, not by slot number.
        if (!mFilePictureMap.isEmpty()) {
            val photoModels = ArrayList<PhotoModel>()
            mFilePictureMap.entries.forEach {
                photoModels.add(it.value)
            }
            if (!photoModels.isEmpty())
                map["files"] = Gson().toJson(photoModels)
        }
        map["files_modify"] = 2
        // Reserved orders go through saveTempBook; both calls report on the add-book subject.
        if (mReservedOrder)
            mBookViewModel.saveTempBook(map)//暂定修改
        else
            mBookViewModel.saveBook(map)
    }

    /**
     * True when the given day is today or later.
     */
    fun diffDate(startdate: String): Boolean {
        val nowdate = LocalDate.now()
        return diffDate(nowdate.toString(), startdate)
    }

    /**
     * 比较时间
     */
    fun diffDate(startdate: String, enddate: String): Boolean {
        val a = LocalDate.parse(startdate)
        val b = LocalDate.parse(enddate)
        val diffDay = Days.daysBetween(a, b)
        var day = 0
        day = diffDay.days
        return day >= 0
    }

    /**
     * The wheel always opens on item 0. The result comes back as a WheelEvent carrying this type,
     * which onEvent uses to pick the list.
     */
    fun openWeelView(list: List<String>, title: String, type: Int) {

        var builder = WheelParam.builder()

        builder.setItems(list)
        builder.setTitle(title)
        builder.setCurrentItem(0)
        val param = builder.build()
        WheelActivity.start(mActivity, param, type)
    }

    /**
     * Routes picker results by type, using the event position as an index into the matching list.
     * A hall change resets the act to 0 and reloads, so the first act of the new hall is chosen as
     * in loadData. Start and end time types do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WheelEvent) {
        val type = event.type
        val position = event.position
        if ((WheelActivity.TYPE_PACKAGES != null) && type == WheelActivity.TYPE_PACKAGES) {
            txt_dining_standard.text = mPackages?.get(position)?.name
            // When the list or entry is missing, the previous id is kept while the label becomes
            // null.
            mPackageid = mPackages?.get(position)?.id ?: mPackageid
        } else if ((WheelActivity.TYPE_YUDING != null) && type == WheelActivity.TYPE_YUDING) {
            txt_roomname.text = mHalls?.get(position)?.name
            mHallid = mHalls?.get(position)?.id ?: mHallid
            mActid = 0
            mBookViewModel.loadReady(mHallid, mActid)
        } else if ((WheelActivity.TYPE_START_TIME != null) && type == WheelActivity.TYPE_START_TIME) {
        } else if ((WheelActivity.TYPE_END_TIME != null) && type == WheelActivity.TYPE_END_TIME) {
        } else if (WheelActivity.TYPE_STAFF != null && type == WheelActivity.TYPE_STAFF) {
            txt_salesman.text = mStaffs?.get(position)?.name
            staffid = mStaffs?.get(position)?.id ?: staffid
        }
    }

    /**
     * 日历应答
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CalendarEntry) {
        var name = event.name
        name = name.replace("", "")
        var sub = event.subtitle
        sub = sub.replace("", "")
        var des = event.description
        des = des.replace("", "")
        val type = event.type
        if (type == CalendarEntry.MODE_NORMAL) {
            val selectedDate = "$name-$sub-$des"
            if (!diffDate(selectedDate)) {
                shwoAlert("开始时间不能小于当前日期")
                return
            }
            if (ll_end_date_time.visibility == View.VISIBLE) {
                var endTextView = txt_end_day.text.toString()
                if (!TextUtils.isEmpty(endTextView)) {
                    if (endTextView.contains("选择结束日期")) {
                        txt_start_day.text = selectedDate
                        return
                    }
                }
                if (!diffDate(selectedDate, endTextView)) {
                    shwoAlert("开始时间不能小于结束时间")
                    return
                }
            }
            txt_start_day.text = selectedDate
        } else if (type == CalendarEntry.MODE_SPECIAL) {
            val endDate = "$name-$sub-$des"
            if (!diffDate(endDate)) {
                shwoAlert("结束时间不能小于当前日期")
                return
            }
            val startTextView = txt_start_day.text.toString()
            if (!TextUtils.isEmpty(startTextView)) {
                if (startTextView.contains("选择开始日期")) {
                    txt_end_day.text = endDate
                    return
                }
            }
            if (!diffDate(startTextView, endDate)) {
                shwoAlert("开始时间不能小于结束时间")
            } else {
                txt_end_day.text = endDate
            }
        }
    }

    /**
     * Shows a modal alert that can only be closed with its button.
     */
    fun shwoAlert(message: String) {
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle("")
        builder.setMessage(message)
        builder.setPositiveButton("", null)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Fills the form from the order for edit mode. selectAct runs first, so the act list and end
     * row exist before the dates, photos, periods, package and sex are applied.
     */
    fun initView() {

        selectAct(mOrderInfoModel?.act_id ?: -1)
        edt_book_name.setText(mOrderInfoModel?.contact)
        txt_book_phone.setText(mOrderInfoModel?.phone)
        txt_room_num.setText(mOrderInfoModel?.table_num)
        txt_cash_pledge.setText(mOrderInfoModel?.yuan)
        val kid = StaffModel.getStaffName(mOrderInfoModel?.staff_id, mStaffs)
        initStaffView(kid, staffid)

        edt_book_otherinfo.setText(mOrderInfoModel?.content)
        txt_start_day.text = mOrderInfoModel?.start_day
        txt_end_day.text = mOrderInfoModel?.end_day
        initPicture(mOrderInfoModel?.files)
        // An hour key is looked up in the meeting keys first and then the wedding keys. Example:
        // "after" is index 1 of mMeetingkey, so mStartTime becomes 1 and updateTimeRadios(0, 1)
        // checks the second start radio. A key in neither list leaves the period unchanged.
        val meetingHourStartIndex = mMeetingkey.indexOf(mOrderInfoModel?.start_hour)
        val weddingHourStartIndex = mWeddindkey.indexOf(mOrderInfoModel?.start_hour)
        if (meetingHourStartIndex >= 0) {
            mStartTime = meetingHourStartIndex
            updateTimeRadios(0, meetingHourStartIndex)
        } else if (weddingHourStartIndex >= 0) {
            mStartTime = weddingHourStartIndex
            updateTimeRadios(1, weddingHourStartIndex)
        }

        // The end hour is resolved after the start, and its updateTimeRadios call runs again with
        // both indexes set, so the last call decides the labels and checked radios.
        val meetingHourEndIndex = mMeetingkey.indexOf(mOrderInfoModel?.end_hour)
        val weddingHourEndIndex = mWeddindkey.indexOf(mOrderInfoModel?.end_hour)
        if (meetingHourEndIndex >= 0) {
            mEndTime = meetingHourEndIndex
            updateTimeRadios(0, meetingHourEndIndex)
        } else if (weddingHourEndIndex >= 0) {
            mEndTime = weddingHourEndIndex
            updateTimeRadios(1, weddingHourEndIndex)
        }

        // A missing package id becomes -1. The label is only replaced when a name is found or the
        // package list is empty.
        mPackageid = mOrderInfoModel?.package_id ?: -1
        val packageName = PackageModel.getPackageName(mPackageid, mPackages)
        if (!TextUtils.isEmpty(packageName)) {
            txt_dining_standard.text = packageName
        } else {
            if (mPackages == null || (mPackages!!.size == 0)) {
                txt_dining_standard.text = ""
            }
        }

        // Any value other than 1, including a missing order, checks the female radio.
        if (mOrderInfoModel != null && mOrderInfoModel!!.sex == 1) {
            rad_sex_man.isChecked = true
        } else {
            rad_sex_female.isChecked = true
        }
    }

    /**
     * A nonzero first argument sets the mMeeting labels on all four radios; zero sets the mWedding
     * labels. Then the radios matching mStartTime and mEndTime are checked and their labels copied
     * into the period strings. Checking a radio also fires its listener, which writes the same
     * values. Indexes other than 0 or 1 leave the checks and strings as they were.
     */
    fun updateTimeRadios(hallid: Int, orderModifyTypeyid: Int) {
        if ((hallid != 0)) {
            rad_start_mon.text = mMeeting[0]
            rad_start_after.text = mMeeting[1]
            rad_end_mon.text = mMeeting[0]
            rad_end_after.text = mMeeting[1]
        } else {
            rad_start_mon.text = mWedding[0]
            rad_start_after.text = mWedding[1]
            rad_end_mon.text = mWedding[0]
            rad_end_after.text = mWedding[1]
        }
        when (mStartTime) {
            0 -> {
                rad_start_mon.isChecked = true
                mStatTimeStr = rad_start_mon.text.toString()
            }
            1 -> {
                rad_start_after.isChecked = true
                mStatTimeStr = rad_start_after.text.toString()
            }
        }
        when (mEndTime) {
            0 -> {
                rad_end_mon.isChecked = true
                mEndTimeStr = rad_end_mon.text.toString()
            }
            1 -> {
                rad_end_after.isChecked = true
                mEndTimeStr = rad_end_after.text.toString()
            }
        }
    }


    /**
     * 显示上传后的图片并记录到对应位置
     */
    fun addPhotoViewPic(pictureUploadResponse: PictureUpload, photono: Int) {
        when (photono) {
            1 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_photo1, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 1)
                mFilePictureMap[1] = photoModel
            }
            2 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_photo2, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 1)
                mFilePictureMap[2] = photoModel
            }
            3 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_photo3, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 1)
                mFilePictureMap[3] = photoModel
            }
            4 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_photo4, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 1)
                mFilePictureMap[4] = photoModel
            }
            5 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_photo5, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 1)
                mFilePictureMap[5] = photoModel
            }
            6 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_other_photo1, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 2)
                mFilePictureMap[6] = photoModel
            }
            7 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_other_photo2, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 2)
                mFilePictureMap[7] = photoModel
            }
            8 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_other_photo3, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 2)
                mFilePictureMap[8] = photoModel
            }
            9 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_other_photo4, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 2)
                mFilePictureMap[9] = photoModel
            }
            10 -> {
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(pictureUploadResponse.key), iv_add_other_photo5, RequestOptions().centerCrop())
                val urlstr = pictureUploadResponse.key
                val photoModel = PhotoModel("", urlstr, 2)
                mFilePictureMap[10] = photoModel
            }
        }
    }

    /***
     * 删除图片
     */
    fun deletPhoto(index: Int) {
        DialogUtils.showOptionWithCallback(this, "", object : TriggerCallback {
            override fun onTrigger() {
                mFilePictureMap.remove(index)
                when (index) {
                    1 -> iv_add_photo1.setImageResource(R.drawable.ic_add_photo_pic)
                    2 -> iv_add_photo2.setImageResource(R.drawable.ic_add_photo_pic)
                    3 -> iv_add_photo3.setImageResource(R.drawable.ic_add_photo_pic)
                    4 -> iv_add_photo4.setImageResource(R.drawable.ic_add_photo_pic)
                    6 -> iv_add_other_photo1.setImageResource(R.drawable.ic_add_photo_pic)
                    7 -> iv_add_other_photo2.setImageResource(R.drawable.ic_add_photo_pic)
                    8 -> iv_add_other_photo3.setImageResource(R.drawable.ic_add_photo_pic)
                    9 -> iv_add_other_photo4.setImageResource(R.drawable.ic_add_photo_pic)
                    10 -> iv_add_other_photo5.setImageResource(R.drawable.ic_add_photo_pic)
                    else -> {
                        iv_add_photo5.setImageResource(R.drawable.ic_add_photo_pic)
                    }
                }
            }
        })
    }

    /**
     * Sorts the order's files by type: "1" goes to slots 1 to 5 and "2" to slots 6 to 10, while
     * null or other types are skipped. Within each type only the first five files get a slot.
     * Example: types 2, 1, 1 fill slots 1 and 2 with the type 1 files and slot 6 with the type 2
     * file.
     */
    fun initPicture(files: List<FileModel>?) {
        if (files == null || files.isEmpty()) return
        val list1 = ArrayList<FileModel>()
        val list2 = ArrayList<FileModel>()
        files.forEach {
            val type = it.type ?: return@forEach
            when (type) {
                "1" ->//附件

                    list1.add(it)
                "2" ->//其他附件
                    list2.add(it)
            }
        }

        if (!list1.isEmpty()) {
            list1.forEachIndexed { index, it ->
                when (index) {
                    0 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 1)
                        mFilePictureMap[1] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_photo1, RequestOptions().centerCrop())
                    }
                    1 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 1)
                        mFilePictureMap[2] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_photo2, RequestOptions().centerCrop())
                    }
                    2 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 1)
                        mFilePictureMap[3] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_photo3, RequestOptions().centerCrop())
                    }
                    3 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 1)
                        mFilePictureMap[4] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_photo4, RequestOptions().centerCrop())
                    }
                    4 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 1)
                        mFilePictureMap[5] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_photo5, RequestOptions().centerCrop())
                    }
                }
            }
        }

        if (!list2.isEmpty()) {
            list2.forEachIndexed { index, it ->
                when (index) {
                    0 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 2)
                        mFilePictureMap[6] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_other_photo1, RequestOptions().centerCrop())
                    }
                    1 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 2)
                        mFilePictureMap[7] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_other_photo2, RequestOptions().centerCrop())
                    }
                    2 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 2)
                        mFilePictureMap[8] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_other_photo3, RequestOptions().centerCrop())
                    }
                    3 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 2)
                        mFilePictureMap[9] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_other_photo4, RequestOptions().centerCrop())
                    }
                    4 -> {
                        val photoModel = PhotoModel(it.title, it.file, if (it.type != null) Integer.parseInt(it.type) else 2)
                        mFilePictureMap[10] = photoModel
                        ImageLoader.getInstance().load(this, TextFormatUtils.resolveImageUrl(it.file), iv_add_other_photo5, RequestOptions().centerCrop())
                    }
                }
            }
        }

    }

    /**
     * Stores the id and shows the given name, or the session staff name when none is given.
     */
    fun initStaffView(staff: String?, staffid: Int) {
        this.staffid = staffid
        if (TextUtils.isEmpty(staff)) {
            txt_salesman.text = UserSession.getStaffName()
        } else
            txt_salesman.text = staff
    }

    /**
     * 照相或相册
     *
     * @param view
     * @param index
     */
    fun photoClick(view: View, index: Int) {
        photoNo = index
        if (!mFilePictureMap.isEmpty() && mFilePictureMap.containsKey(index)) {
            var imgidStr = mFilePictureMap[index]?.key
            if (!(TextUtils.isEmpty(imgidStr))) {
                PhotoActivity.launch(mActivity, view, TextFormatUtils.resolveImageUrl(imgidStr!!))
            }
        } else {
            checkStorageAndUpload()
        }
    }

    /**
     * Does nothing when external storage is not mounted. Without the write permission it asks for
     * it, and the flow continues in onRequestPermissionsResult.
     */
    fun checkStorageAndUpload() {
        val storageState = Environment.getExternalStorageState()
        if (storageState == Environment.MEDIA_MOUNTED) {
            val permissionResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                uploadImage()
            } else {
                ActivityCompat.requestPermissions(mActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * 打开相机照相以及相册选择
     */
    fun uploadImage() {
        if (!PhotoFileUtils.hasSdcard()) {
            ToastUtils.show(R.string.no_sdcard_tips)
            return
        }
        val photoFile = PhotoFileUtils.getNewPhotoFilename()
        if (photoFile != null) {
            cameraPhotoFile = photoFile
            DialogUtils.showInstallOptions(mActivity, photoFile, 0)
        }
    }

    /**
     * Only the first grant result is checked, which matches the single permission requested.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadImage()
            }
        }
    }

    /**
     * Code 201 is handled as a gallery pick: a Uri with an authority is resolved to a file path
     * through the MediaStore DATA column, otherwise its path is used directly, and any exception
     * is only logged. Code 200 is handled as a camera shot and needs RESULT_OK plus the file made
     * in uploadImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 201 && data != null) {
            val originalUri = data.data
            if (originalUri != null) {
                try {
                    var outFilePath: String? = null
                    if (!TextUtils.isEmpty(originalUri.authority)) {
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor = mActivity.contentResolver.query(originalUri, filePathColumn, null, null, null)
                        if (null == cursor) {
                            return
                        }
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        outFilePath = cursor.getString(columnIndex)
                        cursor.close()
                    } else {
                        outFilePath = originalUri.path
                    }

                    Logger.debug("gallery photo is $outFilePath")
                    if (outFilePath != null) {
                        updatePicture(File(outFilePath))
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                }

            }
        } else if (requestCode == 200 && resultCode == RESULT_OK && cameraPhotoFile != null) {
            Logger.debug("camera photo is " + cameraPhotoFile!!.absolutePath)
            if (cameraPhotoFile != null)
                updatePicture(cameraPhotoFile!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Compresses the one file with ImageCompressor, showing a progress dialog meanwhile. It then
     * uploads the first result, which returns through the upload subject to addPhotoViewPic under
     * photoNo.
     */
    fun updatePicture(file: File) {
        var listFiles = mutableListOf<ImageFileItem>()
        val imageFileItem = ImageFileItem()
        imageFileItem.file = file
        listFiles.add(imageFileItem)
        var imageCompressor = ImageCompressor(mActivity, 1800000L)
        imageCompressor.compressFiles(listFiles, object : ImageCompressor.Callback {
            override fun onStart() {
                mActivity.showProgressDialog("")
            }

            override fun onComplete(files: List<ImageFileItem>) {
                mActivity.hideProgressDialog()
                if (files.size > 0) {
                    Logger.info("file--->" + files[0].file)

                    val f = files[0].file
                    mBookViewModel.uploadOrderPicture(f)
                }
            }
        })
    }

    /***
     * 用餐标准
     */
    fun diningStandard() {
        if (mPackages == null || (mPackages!!.size == 0)) return
        val mids = ArrayList<String>()
        mPackages?.let {
            for (newsItem in it) {
                mids.add(newsItem.name)
            }
        }
        openWeelView(mids, "", WheelActivity.TYPE_PACKAGES)
    }

    /**
     * Sets the current act from an id. A not-found index of -1 with a non-empty list falls back to
     * the first act and rewrites mActid. The grid adapter is built once and later only refreshed.
     * Every path ends in updateRangedView.
     */
    fun selectAct(act: Int) {
        mActid = act
        var position = ActModel.getActIndex(mActid, mActs)
        Logger.info("", "position=== $position")
        if (position >= 0) {
            mCurrentActModel = mActs?.get(position)
        } else if (position == -1 && mActs != null && mActs!!.size > 0) {

            mCurrentActModel = mActs!!.first()
            position = 0
            mActid = mActs!!.first().id
        }
        if (grd_room_types.adapter == null) {
            mRoomTypesAdatper = RoomTypeAdapter(this)
            mRoomTypesAdatper.setItems(mActs ?: ArrayList(), position)
            grd_room_types.isExpanded = true
            grd_room_types.adapter = mRoomTypesAdatper
            // The lambda's position shadows the outer one and indexes mActs. Picking an act
            // reloads the ready data, whose response calls selectAct again with the server's act
            // id.
            grd_room_types.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                mActid = mActs?.get(position)?.id ?: -1
                mCurrentActModel = mActs?.get(position)
                mRoomTypesAdatper.setSelectedPosition(position)
                mRoomTypesAdatper.notifyDataSetChanged()
                updateRangedView()
                mBookViewModel.loadReady(mHallid, mActid)
                Logger.info("", "position===$position")
            }

        } else {
            mRoomTypesAdatper.setItems(mActs ?: ArrayList(), position)
            Logger.info("", "position=== ${mCurrentActModel?.name}")
            mRoomTypesAdatper.notifyDataSetChanged()
        }
        updateRangedView()
    }

    /**
     * Shows the end date row only for a ranged act. It then passes ranged as the first argument of
     * updateTimeRadios, so ranged 1 gets the mMeeting labels and anything else, including no act,
     * gets the mWedding labels.
     */
    fun updateRangedView() {
        if (mCurrentActModel != null && mCurrentActModel!!.ranged == 1) {
            ll_end_date_time.visibility = View.VISIBLE
            tv_table.text = ""
            txt_room_num.hint = ""
        } else {
            ll_end_date_time.visibility = View.GONE
            tv_table.text = ""
            txt_room_num.hint = ""
        }
        val ranged = mCurrentActModel?.ranged ?: 0
        updateTimeRadios(ranged, mStartTime)
    }


}
