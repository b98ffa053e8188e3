/*
 * Shows a month calendar of hall bookings, marks each day's morning and afternoon slots as booked,
 * and sends taps to the booking, reserved-view or order-preview screens. onActivityCreated wires
 * the two pickers, installs the calendar adapter, creates the view model and subscribes to it,
 * then loads halls from the HallManager cache or from the network. Month changes, hall picks,
 * room-type toggles, cancellations and EmptyMarker events all go through loadOrders. loadOrders
 * stores queryDate and the hall id before it asks the view model. A successful calendar load
 * refills mOrders and mPeriodMap through buildPeriodMap, and the adapter reads that same map when
 * the calendar is redrawn.
 */
package app.flight.calendar

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.adapter.CalendarAdapter
import app.common.DateParser
import app.dialog.DialogUtils
import app.dialog.OrderInfoDialog
import app.marker.EmptyMarker
import app.rank.viewmodel.BookingViewModel
import app.util.AppLogger
import app.util.DateUtils
import app.util.HallManager
import app.util.IntentHelper
import app.util.TextFormatUtils
import app.util.autoDispose
import com.alveza.common.base.CommonBaseActivity
import com.alveza.datasdk.model.HallModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderModel
import com.alveza.lxy.R
import com.alveza.lxy.activity.MainActivity
import com.alveza.lxy.activity.PhotoActivity
import com.alveza.lxy.app.BaseActivity
import com.alveza.lxy.models.PeriodModel
import com.hjq.toast.ToastUtils
import com.valrarix.custom.widget.picker.activity.ChineseDatePickerActivity
import com.valrarix.custom.widget.picker.activity.WheelActivity
import com.valrarix.custom.widget.picker.activity.WheelParam
import com.necer.calendar.Miui10Calendar
import lunar.LunarDateEvent
import lunar.LunarMonth
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * 宴会厅预订日历 Fragment
 */
class FlightCalendarFragment : BaseFragment() {

    /**
     * Assigned in observeViewModel, which must run before loadHallInfo because a cache miss there
     * calls viewModel.loadHalls.
     */
    private lateinit var viewModel: BookingViewModel

    /**
     * Kept in the same order as the hall wheel's items. Index 0 is the default hall, and
     * onEvent(LunarMonth) indexes into this list.
     */
    private val mHalls = mutableListOf<HallModel>()
    /**
     * Cleared and refilled from viewModel.orders on each successful calendar load.
     */
    private var mOrders = mutableListOf<OrderModel>()
    /**
     * Maps each day to its booked slots. This exact instance is handed to CalendarAdapter, so it
     * is cleared and refilled in place and never reassigned; notifyCalendar then shows the new
     * contents.
     */
    private val mPeriodMap = mutableMapOf<LocalDate, PeriodModel>()

    // 日期选择
    private var currentYear: String? = null
    /**
     * Two-digit month string; with currentYear it gives the month to load when halls arrive.
     */
    private var currentMonth: String? = null
    /**
     * Set on each tap in selectDate. showOrderInfo later compares it with today to decide whether
     * the order can still be edited.
     */
    private var selectedLocalDate: LocalDate? = null
    /**
     * Following selectDate's branches, 0 is the morning slot and 1 is the afternoon slot.
     */
    private var periodType = 0
    /**
     * Computed once, when the fragment is constructed; every past-date check compares against this
     * value.
     */
    private var mTodayDate = DateTime().toLocalDate()
    /**
     * Starts at 0 until halls load. updateHallId keeps it equal to MainActivity.mHallid.
     */
    private var mHallid: Int = 0
    /**
     * Toggles between 0 and 1 through btn_room_type; the button text reads "会议" for 1 and "宴会" for
     * 0.
     */
    private var roomType: Int = 0
    /**
     * The year followed by the two-digit month of the last queried month. A reload reuses it, and
     * the calendar listener compares against it to skip repeat queries.
     */
    private var queryDate: String? = null

    companion object Factory {
        fun create(): FlightCalendarFragment = FlightCalendarFragment()
    }

    override val layoutId: Int
        get() = R.layout.calendar_flight

    override val isEventBusEnabled: Boolean
        get() = true

    /**
     * Left empty; loading starts in onActivityCreated instead.
     */
    override fun loadData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This order matters: the calendar and viewModel must exist before loadHallInfo can fall
        // back to viewModel.loadHalls.
        setupClickListeners()
        observeViewModel()
        loadHallInfo()
    }

    private fun setupClickListeners() {
        // 日期选择
        rootView.findViewById<LinearLayout>(R.id.ll_flight_date).setOnClickListener {
            // The picked date comes back through onEvent(LunarDateEvent), which moves the calendar
            // to it.
            val calendarType = ChineseDatePickerActivity.TYPE_RICHENG
            ChineseDatePickerActivity.start(hostActivity, calendarType, 0)
        }

        // 房间选择
        rootView.findViewById<LinearLayout>(R.id.ll_flight_room).setOnClickListener {
            // Until halls have loaded there is nothing to choose from, so the tap is ignored.
            if (mHalls.size == 0) return@setOnClickListener

            // Built in the same order as mHalls, so a position on the wheel is also a position in
            // mHalls.
            val wheelItems = ArrayList<String>()
            for (model in mHalls) {
                wheelItems.add(model.name)
            }
            val builder = WheelParam.builder()
            builder.setItems(wheelItems)
            builder.setTitle("宴会厅")
            builder.setCurrentItem(0)
            val param = builder.build()
            WheelActivity.start(context, param, WheelActivity.TYPE_RICHENG)
        }
    }

    private fun observeViewModel() {
        // mHalls is still empty here, so a change callback that fires during setup only records
        // the month and does not query.
        setupCalendar()

        viewModel = BookingViewModel(hostActivity as BaseActivity)

        // 观察加载状态
        viewModel.observeLoadingState()
            .`as`(autoDispose())
            .subscribe { loadingState ->
                when (loadingState.state) {
                    // State 2 counts as success; any other state shows extra as a toast.
                    2 -> {
                        // Both collections are cleared first so that slots from the previous month
                        // or hall do not remain.
                        mOrders.clear()
                        mPeriodMap.clear()
                        if (viewModel.orders.size > 0) {
                            mOrders.addAll(viewModel.orders.toMutableList())
                            buildPeriodMap(mOrders)
                        } else {
                            // With no orders, buildPeriodMap is skipped and will not redraw, so
                            // the now-empty map is shown here.
                            rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).notifyCalendar()
                        }
                    }
                    else -> {
                        ToastUtils.show(loadingState.extra.toString())
                        AppLogger.i("loading", "LoadingCalendar:::" + loadingState.extra)
                    }
                }
            }

        // 观察宴会厅加载状态
        viewModel.observeHallState()
            .`as`(autoDispose())
            .subscribe { loadingState ->
                when (loadingState.state) {
                    2 -> {
                        if (viewModel.halls.size > 0) {
                            mHalls.clear()
                            mHalls.addAll(viewModel.halls)

                            // A hall list from the network replaces the selection with its first
                            // hall.
                            rootView.findViewById<TextView>(R.id.txt_flight_room).text = mHalls[0].name

                            (activity as CommonBaseActivity).setHeadBarTitle(viewModel.companyName)
                            (activity as CommonBaseActivity).setHeadBarRightViewGone()

                            // If the calendar has not reported a month yet, nothing loads here;
                            // its change listener will query later, now that mHalls is non-empty.
                            if (!TextUtils.isEmpty(currentYear)) {
                                loadOrders(currentYear + currentMonth, mHalls[0].id, roomType)
                            }
                        }
                    }
                }
            }

        // 观察订单信息加载状态
        viewModel.observeOrderInfoState()
            .`as`(autoDispose())
            .subscribe { loadingState ->
                when (loadingState.state) {
                    2 -> {
                        // Answers loadOrderPreview from selectDate and opens the order dialog.
                        showOrderInfo(viewModel.orderInfoDataModel)
                    }
                }
            }

        // 观察取消状态
        viewModel.observeCancelState()
            .`as`(autoDispose())
            .subscribe { loadingState ->
                when {
                    // After a successful cancel, the current month is reloaded so the cancelled
                    // slots clear.
                    loadingState.state == 2 -> {
                        ToastUtils.show(loadingState.extra)
                        queryDate?.let {
                            loadOrders(it, mHallid, roomType)
                        }
                    }
                    else -> {
                        ToastUtils.show(loadingState.extra)
                    }
                }
            }

        // 会议/宴会切换
        rootView.findViewById<TextView>(R.id.btn_room_type).setOnClickListener {
            // Both branches reload the month already in queryDate, and do nothing if no month has
            // been queried yet.
            if (roomType == 0) {
                roomType = 1
                rootView.findViewById<TextView>(R.id.btn_room_type).text = "会议"
                queryDate?.let {
                    loadOrders(it, mHallid, roomType)
                }
            } else {
                roomType = 0
                rootView.findViewById<TextView>(R.id.btn_room_type).text = "宴会"
                queryDate?.let {
                    loadOrders(it, mHallid, roomType)
                }
            }
        }
    }

    private fun setupCalendar() {
        val calendarAdapter = CalendarAdapter()
        // The adapter gets a reference to mPeriodMap, not a copy of its entries.
        calendarAdapter.setPeriods(mPeriodMap)
        calendarAdapter.setListener(object : CalendarAdapter.OnDateClickListener {
            override fun onDateClick(periodType: Int, localDate: LocalDate) {
                selectDate(periodType, localDate)
            }
        })
        rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).setCalendarAdapter(calendarAdapter)
        rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).setMonthStretchEnable(false)
        // Fires on every date change. Only a new month (year and month against queryDate) triggers
        // a query.
        rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).setOnCalendarChangedListener { baseCalendar, year, month, localDate, pivotDate ->
            AppLogger.e("onCalendarChange", "onCalendarChange:::$localDate")
            // Pads single-digit months, so month 3 becomes "03" and gets appended to the year to
            // form queryDate.
            val paddedMonth = String.format("%02d", month)

            // Updated on every callback, even when the month itself has not changed.
            currentYear = year.toString()

            // A change of day within the month already queried gives the same key, so no request
            // is sent.
            if ("$year$paddedMonth" != queryDate) {
                queryDate = "$year$paddedMonth"
                currentMonth = paddedMonth

                rootView.findViewById<TextView>(R.id.txt_flight_date).text = "${year}年${currentMonth}月"

                if (mHalls.size > 0) {
                    // A hall id of 0 means no hall has been chosen yet, as when the hall list came
                    // from the network; the first hall is used.
                    if (mHallid == 0) {
                        updateHallId(mHalls[0].id)
                        loadOrders(queryDate!!, mHallid, roomType)
                    } else {
                        loadOrders(queryDate!!, mHallid, roomType)
                    }
                }
            }
        }
    }

    private fun loadHallInfo() {
        // If the cache has no hall list, or an empty one, the halls are fetched through the view
        // model and arrive in observeHallState.
        val hallsModel = HallManager.getHalls()
        val hallsList = hallsModel?.hall

        if (hallsList == null || hallsList.isEmpty()) {
            viewModel.loadHalls()
        } else {
            mHalls.clear()
            mHalls.addAll(hallsList)

            rootView.findViewById<TextView>(R.id.txt_flight_room).text = mHalls[0].name

            // Only the local field is set here; MainActivity.mHallid follows on the next
            // loadOrders through updateHallId.
            mHallid = mHalls[0].id
        }

        // The head bar title comes from the cache only when the cache has a hall list and a
        // non-empty company name.
        if (hallsModel?.hall != null && !TextUtils.isEmpty(hallsModel.company.name)) {
            (activity as CommonBaseActivity).setHeadBarTitle(hallsModel.company.name)
            (activity as CommonBaseActivity).setHeadBarRightViewGone()
        }
    }

    /**
     * For a booked slot, an order whose yuan is non-empty and not "0" is previewed in a dialog,
     * and any other order opens the reserved screen. For a free slot or an unmapped day, a past
     * date is ignored and today or a later date opens booking.
     */
    private fun selectDate(type: Int, localDate: LocalDate) {
        AppLogger.i("mTodayDate:::$mTodayDate::::localDate:::$localDate")
        selectedLocalDate = localDate
        periodType = type
        if (mPeriodMap.containsKey(localDate)) {
            val periodModel = mPeriodMap[localDate]
            when (type) {
                0 -> {
                    if (periodModel != null && periodModel.morn == 1) {
                        val numberStr = mPeriodMap[localDate]?.mornOrderModel?.yuan
                        if (!TextUtils.isEmpty(numberStr) && "0" != numberStr) {
                            // The dialog appears once observeOrderInfoState reports success. The
                            // !! throws if the order has no id.
                            viewModel.loadOrderPreview(mPeriodMap[localDate]?.mornOrderModel?.id!!)
                        } else {
                            AppLogger.i("localDate.toString:::$localDate")
                            IntentHelper.openReserved(
                                activity,
                                localDate.toString(),
                                mHallid.toString(),
                                rootView.findViewById<TextView>(R.id.txt_flight_room).text.toString()
                            )
                        }
                    } else {
                        // compareTo > 0 means today is after localDate. Past dates are ignored,
                        // but today can still be booked.
                        if (mTodayDate.compareTo(localDate) > 0) return
                        IntentHelper.openBookForDate(activity, localDate, mHallid, type)
                    }
                }
                // Mirrors the morning branch, using the after flag and afterOrderModel.
                1 -> {
                    if (periodModel != null && periodModel.after == 1) {
                        val numberStr = mPeriodMap[localDate]?.afterOrderModel?.yuan
                        if (!TextUtils.isEmpty(numberStr) && "0" != numberStr) {
                            viewModel.loadOrderPreview(mPeriodMap[localDate]?.afterOrderModel?.id!!)
                        } else {
                            IntentHelper.openReserved(
                                activity,
                                localDate.toString(),
                                mHallid.toString(),
                                rootView.findViewById<TextView>(R.id.txt_flight_room).text.toString()
                            )
                        }
                    } else {
                        // Past dates are ignored here as well; today or a later date opens booking
                        // for the afternoon slot.
                        if (mTodayDate.compareTo(localDate) > 0) return
                        IntentHelper.openBookForDate(activity, localDate, mHallid, type)
                    }
                }
            }
        } else {
            // A day with no map entry has nothing booked, so only the past-date check applies
            // before booking.
            if (mTodayDate.compareTo(localDate) > 0) return
            IntentHelper.openBookForDate(activity, localDate, mHallid, type)
        }
    }

    // 同步宴会厅 id 到 MainActivity
    private fun updateHallId(hallId: Int) {
        (getActivity() as MainActivity).mHallid = hallId
        // The cast above throws if the host activity is not MainActivity.
        mHallid = hallId
    }

    /**
     * Stores the hall and month before the request, so cancel, toggle and event reloads can repeat
     * it through queryDate and mHallid.
     */
    private fun loadOrders(yearMonth: String, hallId: Int, roomType: Int) {
        updateHallId(hallId)
        queryDate = yearMonth
        viewModel.loadCalendar(yearMonth, hallId.toString())
    }

    private fun showOrderInfo(data: OrderInfoDataModel) {
        // A dialog for a past selected date is read-only, and onChange checks the same condition
        // again.
        val orderInfoDialog = OrderInfoDialog(activity)
        orderInfoDialog.setData(data, mHalls)

        if (mTodayDate.compareTo(selectedLocalDate) > 0) {
            orderInfoDialog.setEditable(false)
        }

        orderInfoDialog.setListener(object : OrderInfoDialog.OrderActionListener {
            override fun onChange(model: OrderInfoDataModel?) {
                if (model == null) return
                // A past date never opens the edit flow, even if the dialog allowed the action.
                if (mTodayDate.compareTo(selectedLocalDate) > 0) return
                IntentHelper.openBookForOrder(
                    activity,
                    model,
                    mHallid,
                    selectedLocalDate,
                    periodType
                )
            }

            // Asks for confirmation first. On confirm it cancels the order, and observeCancelState
            // reloads the month.
            override fun onDelete(data: OrderInfoDataModel?) {
                DialogUtils.createDialogFromText(
                    AppLogger.toContext(context),
                    DialogInterface.OnClickListener { _, _ ->
                        data?.order?.let { viewModel.cancelOrder(it.id!!) }
                    },
                    NoOpDialogListener,
                    "提示",
                    "确认要取消当前预订",
                    "确定", "取消"
                )
            }

            override fun onPhotoClick(view: View?, url: String?) {
                // An empty or null url does not open the photo viewer.
                if (!TextUtils.isEmpty(url)) {
                    PhotoActivity.launch(
                        activity as CommonBaseActivity,
                        view,
                        TextFormatUtils.resolveImageUrl(url)
                    )
                }
            }
        })

        orderInfoDialog.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun buildPeriodMap(orders: MutableList<OrderModel>?) {
        if (orders != null) {
            for (orderModel in orders) {
                val startday = orderModel.start_day
                val endday = orderModel.end_day
                AppLogger.i("fan--", "startday--$startday  endday--$endday")

                val startDate = DateParser.format.parse(startday)
                val endDate = DateParser.format.parse(endday)
                // If this returns no days for an order, that order marks nothing.
                val betweenDayList = DateUtils.getDateRange(startDate.time, endDate.time)
                if (betweenDayList.isNotEmpty()) {
                    val startTime = LocalDate(startDate)
                    val endTime = LocalDate(endDate)

                    for (betweenDayStr in betweenDayList) {
                        val dateString = DateParser.format.parse(betweenDayStr)
                        val betweenDay = LocalDate(dateString)

                        val periodModel = PeriodModel()

                        // A day strictly between start and end falls through to the else-if, which
                        // marks both slots.
                        if (startTime != betweenDay && endTime != betweenDay) {
                            if (startTime == betweenDay) {
                                if ("morn" == orderModel.start_hour || "noon" == orderModel.start_hour) {
                                    periodModel.morn = 1
                                }

                                if ("after" == orderModel.start_hour || "even" == orderModel.start_hour) {
                                    periodModel.after = 1
                                }
                            } else if (endTime != betweenDay) {
                                periodModel.morn = 1
                                periodModel.after = 1
                            }
                        } else {
                            // On the two boundary days, start_hour can mark the morning and
                            // end_hour the afternoon on either day. Example: an order from "after"
                            // on one day to "morn" on a later day gives the start day only its
                            // afternoon, through the check below, and the end day only its
                            // morning.
                            if ("morn" == orderModel.start_hour || "noon" == orderModel.start_hour) {
                                periodModel.morn = 1
                            }

                            if ("after" == orderModel.end_hour || "even" == orderModel.end_hour) {
                                periodModel.after = 1
                            }

                            if (startTime == betweenDay) {
                                if ("after" == orderModel.start_hour) {
                                    periodModel.after = 1
                                } else if ("even" == orderModel.start_hour) {
                                    periodModel.after = 1
                                }
                            }

                            if (endTime == betweenDay) {
                                if ("morn" == orderModel.end_hour) {
                                    periodModel.morn = 1
                                } else if ("noon" == orderModel.end_hour) {
                                    periodModel.morn = 1
                                }
                            }

                            // A multi-day order whose start day already has its morning marked
                            // also takes that afternoon. Example: "morn" to "morn" over two days
                            // marks both slots on the start day and only the morning on the end
                            // day.
                            if (startTime == betweenDay && startTime != endTime && periodModel.morn == 1) {
                                periodModel.after = 1
                            }
                        }

                        if (periodModel.morn == 1) {
                            periodModel.mornOrderModel = orderModel
                        }
                        if (periodModel.after == 1) {
                            periodModel.afterOrderModel = orderModel
                        }
                        // Flags from several orders are OR-ed into one entry. When two orders mark
                        // the same slot, the later one in the list keeps the order reference.
                        if (!mPeriodMap.containsKey(betweenDay)) {
                            mPeriodMap[betweenDay] = periodModel
                        } else {
                            val storedPeriod = mPeriodMap[betweenDay]
                            if (periodModel.morn == 1) {
                                storedPeriod?.morn = 1
                                storedPeriod?.mornOrderModel = orderModel
                            }
                            if (periodModel.after == 1) {
                                storedPeriod?.after = 1
                                storedPeriod?.afterOrderModel = orderModel
                            }
                            storedPeriod?.let {
                                mPeriodMap[betweenDay] = it
                            }
                        }
                        AppLogger.i("data", "betweenday:::$betweenDay")
                    }
                }
            }
        }

        // An empty map is not redrawn here; the loading observer redraws directly when there are
        // no orders.
        if (!mPeriodMap.isEmpty()) {
            for (key in mPeriodMap.keys) {
                val afterOrder = mPeriodMap[key]?.afterOrderModel
                if (afterOrder != null) {
                    AppLogger.i("fan---", "after----" + afterOrder.yuan + "--- " + key.toString())
                }
                val mornOrder = mPeriodMap[key]?.mornOrderModel
                if (mornOrder != null) {
                    AppLogger.i("fan---", "morn----" + mornOrder.yuan + "--- " + key.toString())
                }
            }
            rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).notifyCalendar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmptyMarker) {
        // EmptyMarker carries no data and only triggers a reload of the current month, delayed by
        // 1000 ms.
        Handler().postDelayed({
            queryDate?.let {
                loadOrders(it, mHallid, roomType)
            }
        }, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LunarDateEvent) {
        // Strips the 年/月/日 suffixes to build a "year-month-day" string for jumpDate.
        val year = event.getYear().replace("年", "")
        val month = event.getMon().replace("月", "")
        val day = event.getDay().replace("日", "")
        rootView.findViewById<Miui10Calendar>(R.id.miui10Calendar).jumpDate("$year-$month-$day")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(lunarMonth: LunarMonth) {
        // lunarMonth.month is used as an index into mHalls; an index outside the list throws.
        rootView.findViewById<TextView>(R.id.txt_flight_room).text = mHalls[lunarMonth.month].name
        updateHallId(mHalls[lunarMonth.month].id)
        queryDate?.let {
            loadOrders(it, mHallid, roomType)
        }
    }
}
