/*
 * Shows a list of schedule orders with their staff, filtered by a date range, a staff member and a
 * keyword. Every filter change ends in loadSchedules, which asks the view model to load data. The
 * view model's observables then update the lists shared with the adapter, open the order-info
 * dialog, or reload after a cancellation. The staff picker runs as a separate activity, and its
 * choice comes back through EventBus to onEvent. The view model is created in onViewCreated, which
 * must run before onActivityCreated builds the adapter from it.
 */
package app.flight.calendar

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.dialog.DateRangeDialog
import app.dialog.DialogUtils
import app.dialog.OrderInfoDialog
import app.config.State
import app.util.AppLogger
import app.util.IntentHelper
import app.util.Logger
import app.util.TextFormatUtils
import app.util.autoDispose
import app.core.base.helper.UserSession
import app.adapter.ScheduleAdapter2
import app.rank.viewmodel.ScheduleOrderViewModel

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.alveza.common.base.CommonBaseActivity
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.ScheduleModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.lxy.R
import com.alveza.lxy.activity.PhotoActivity
import com.alveza.lxy.app.BaseActivity
import com.valrarix.custom.widget.picker.activity.WheelActivity
import com.valrarix.custom.widget.picker.activity.WheelParam

import com.hjq.toast.ToastUtils
import kotlinx.android.synthetic.main.act_schedule.*
import lunar.LunarDay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

/**
 * 日程
 */
class ScheduleCalendarFragment : BaseFragment() {
    private lateinit var viewModel: ScheduleOrderViewModel
    private lateinit var mScheduleAdapter: ScheduleAdapter2
    /**
     * Mirrors chk_all. When true, loads send an empty staff id instead of mStaffid, and the staff
     * picker is blocked.
     */
    private var allChecked = false
    private var startTime: LocalDate? = null
    private var endTime: LocalDate? = null
    /**
     * mSchedule and mStaff are the same list instances given to the adapter. They are cleared and
     * refilled on each successful load, and onEvent indexes into mStaff.
     */
    private var mSchedule = ArrayList<ScheduleModel>()
    private val mStaff = ArrayList<StaffModel>()
    /**
     * Either "7", "30" or "90", or a custom range "yyyyMMdd-yyyyMMdd" built in showDatePicker. It
     * is sent as the first argument of loadSchedule.
     */
    private var mStime = "7"
    /**
     * Updated on every edit, but it only takes effect on the next load, such as the search button
     * or pull-down.
     */
    private var keyword = ""
    private var mStaffid = UserSession.getUserId()

    override val layoutId: Int get() {
        return R.layout.act_schedule
    }

    override fun loadData() {
        Logger.info("lazyLoad")
    }

    override val isEventBusEnabled: Boolean
        get() = true

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    /**
     * Runs after onViewCreated, so viewModel already exists when the adapter is built.
     * resetStaffView then triggers the first load through setDateRange.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        resetStaffView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    private fun resetStaffView() {
        tv_staff.text = UserSession.getUserName()
        setDateRange(mStime)
    }

    /**
     * Resets allChecked only indirectly: unchecking chk_all fires its listener, which clears the
     * flag.
     */
    fun resetFilters() {
        edittext.setText("")
        keyword = ""
        mStime = "7"
        chk_all.isChecked = false
        tv_staff.text = UserSession.getUserName()
        mStaffid = UserSession.getUserId()

        showSevenDayView()
        loadSchedules()
    }

    private fun initRecyclerView() {
        // The adapter receives the view model as well as the data.
        mScheduleAdapter = ScheduleAdapter2(myActivity, viewModel)
        mScheduleAdapter.setData(mSchedule, mStaff)
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = mScheduleAdapter
    }

    private fun setupObservers() {
        viewModel = ScheduleOrderViewModel(myActivity as BaseActivity)
        // This load observer is the only place the schedule and staff lists are replaced.
        // pull_layout is released for every state, so a failed load also ends the refresh.
        viewModel.loadingObservable.`as`(autoDispose()).subscribe { response ->
            pull_layout.finishPull() //释放刷新状态
            // 状态 2 为请求成功
            when (response.state) {
                2 -> {
                    mSchedule.clear()
                    mStaff.clear()

                    viewModel.scheduleResponse.orders?.let { mSchedule.addAll(it) }
                    viewModel.scheduleResponse.staff?.let { mStaff.addAll(it) }

                    // The staff row is only ever made visible here and is never hidden again once
                    // a load has returned staff.
                    if (mStaff.isEmpty().not() && mStaff.size > 0) {
                        rl_staff.visibility = View.VISIBLE
                    }
                    // Passes the refilled lists back so the adapter shows the new contents.
                    mScheduleAdapter.setData(mSchedule, mStaff)
                }
                else -> {
                    Logger.info("loading", "LoadingCalendar:::" + response.extra)
                }
            }
        }

        // Fires after an order's details are requested. Only state 2 opens the action dialog;
        // other states are ignored.
        viewModel.loadingOrderInfoObservable.`as`(autoDispose())
            .subscribe { response: State ->
                when (response.state) {
                    2 -> {
                        showOrderActions(viewModel.orderInfoDataModel)
                    }
                }
            }

        // Result of cancelOrder. Both branches show the server message, and only success reloads
        // the list.
        viewModel.loadingCancelObservable.`as`(autoDispose())
            .subscribe { response: State ->
                when (response.state) {

                    2 -> {
                        ToastUtils.show(response.extra)
                        loadSchedules()
                    }
                    else -> {
                        ToastUtils.show(response.extra)
                    }
                }
            }

        // The three range buttons switch which underline (v_7, v_30, v_90) is visible and hide the
        // custom-range label, then reload with the preset.
        radio_7.setOnClickListener {
            showSevenDayView()
        }
        radio_30.setOnClickListener {
            v_7.visibility = View.GONE
            v_30.visibility = View.VISIBLE
            v_90.visibility = View.GONE
            setDateRange("30")
            ll_select_time.visibility = View.GONE
        }
        radio_90.setOnClickListener {
            v_7.visibility = View.GONE
            v_30.visibility = View.GONE
            v_90.visibility = View.VISIBLE
            setDateRange("90")
            ll_select_time.visibility = View.GONE
        }

        // Fires only when the checked state actually changes. The green background marks that all
        // staff are included.
        chk_all.setOnCheckedChangeListener { buttonView, isChecked ->
            Logger.info("setOnCheckedChangeListener:::$isChecked")
            allChecked = isChecked
            loadSchedules()

            if (allChecked) {
                tv_staff.setBackgroundResource(R.drawable.ic_bg_green_culture_radius3)
            } else {
                tv_staff.setBackgroundResource(R.drawable.ic_bg_white_empty_radius3)
            }
        }

        iv_calendar.setOnClickListener {
            showDatePicker()
        }

        iv_staff.setOnClickListener {
            showStaffPicker()
        }
        tv_staff.setOnClickListener {
            showStaffPicker()
        }
        edittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                keyword = s.toString()
            }
        })
        tv_search_right.setOnClickListener {
            loadSchedules()
        }
        pull_layout.setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                loadSchedules()
            }

            override fun onPullUp() {
            }
        })
        // Only pull-down refresh is used, so onPullDown() is the single reload path from this layout.
        pull_layout.setPullUpEnabled(false)
    }

    /**
     * The one place filters become a request: range, staff id ("" when all staff are checked), and
     * keyword.
     */
    private fun loadSchedules() {
        if (allChecked) {
            viewModel.loadSchedule(mStime, "", keyword)
        } else {
            viewModel.loadSchedule(mStime, mStaffid, keyword)
        }
    }

    /**
     * Any range change reloads at once.
     */
    private fun setDateRange(time: String) {
        mStime = time
        loadSchedules()
    }

    private fun showSevenDayView() {
        v_7.visibility = View.VISIBLE
        v_30.visibility = View.GONE
        v_90.visibility = View.GONE
        setDateRange("7")
        ll_select_time.visibility = View.GONE
    }

    /**
     * Does nothing while all staff are checked or before any staff has loaded. The wheel lists
     * names in mStaff order, so the position returned to onEvent indexes mStaff.
     */
    fun showStaffPicker() {
        if (allChecked) {
            return
        }
        if (mStaff.size == 0) {
            return
        }
        val staffNames: MutableList<String> = ArrayList()
        for (staff in mStaff) {
            staffNames.add(staff.name)
        }
        val builder = WheelParam.builder()
        builder.setItems(staffNames)
        builder.setTitle("客户经理")
        builder.setCurrentItem(0)
        val param: WheelParam = builder.build()
        // The result is not returned here; it arrives as a LunarDay event handled by onEvent.
        WheelActivity.start(requireContext(), param, WheelActivity.TYPE_SCHEDULE_STAFF)
    }

    /**
     * The dialog opens on the last picked range (null on first use). A selection is applied only
     * when both ends are non-null.
     */
    fun showDatePicker() {
        val dialog = DateRangeDialog(activity)
        dialog.setDates(startTime, endTime)
        dialog.listener = object : DateRangeDialog.Listener {
            override fun onDatesSelected(startdate: LocalDate?, enddate: LocalDate?) {
                if (startdate != null && enddate != null) {
                    startTime = startdate
                    endTime = enddate
                    if (ll_select_time.visibility == View.GONE) ll_select_time.visibility =
                        View.VISIBLE
                    val startDateStr: String = startdate.toString()
                    val endDateStr: String = enddate.toString()
                    txt_select_time.text = " $startDateStr 至 $endDateStr "
                    // LocalDate.toString gives yyyy-MM-dd, so the range yyyy-MM-dd to yyyy-MM-dd
                    // becomes "yyyyMMdd-yyyyMMdd" after the dashes are removed.
                    mStime =
                        startDateStr.replace("-", "") + "-" + endDateStr.replace("-", "")


                    ll_select_time.visibility = View.VISIBLE
                    // Passes the value just built, so this only triggers the reload.
                    setDateRange(mStime)
                    // Clears all three preset underlines, since a custom range is now active.
                    hideDateRangeViews()
                    Logger.info("mStime---$mStime")
                }
            }
        }
        dialog.show()
    }

    fun hideDateRangeViews() {
        v_7.visibility = View.GONE
        v_30.visibility = View.GONE
        v_90.visibility = View.GONE
    }

    /**
     * Called with the loaded order details. Dialog data is set only when the model has a hall; the
     * listener is attached in any case.
     */
    fun showOrderActions(data: OrderInfoDataModel) {
        val dialog = OrderInfoDialog(activity)
        val model = data.hall
        if (model != null) {
            dialog.setData(data, model)
        }
        dialog.setListener(object : OrderInfoDialog.OrderActionListener {
            override fun onChange(data: OrderInfoDataModel?) {
                data?.let {
                    // Opens booking for this order. If the order is null, hall id 1 is used.
                    IntentHelper.openBook(
                        activity,
                        data,
                        data.order?.hall_id ?: 1,
                        false
                    )
                }
            }

            // Asks for confirmation first. Only the positive button calls cancelOrder, and only
            // when the model has an order. The result comes back through loadingCancelObservable.
            override fun onDelete(data: OrderInfoDataModel?) {
                DialogUtils.createDialogFromText(
                    AppLogger.getActivity(requireContext()),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (data?.order != null) {
                            viewModel.cancelOrder(data?.order?.id)
                        }
                    },
                    DialogInterface.OnClickListener { _, _ -> },
                    "提示",
                    "确认要取消当前预订",
                    "确定",
                    "取消"
                )
            }

            override fun onPhotoClick(view: View?, path: String?) {
                // TextUtils.isEmpty covers both null and empty paths, so no viewer opens for them.
                if (!TextUtils.isEmpty(path)) {
                    PhotoActivity.launch(
                        activity as CommonBaseActivity,
                        view,
                        TextFormatUtils.resolveImageUrl(path)
                    )
                }
            }
        })
        dialog.show()
    }

    /**
     * EventBus 事件接收: 选择客户经理后, 按所选人员请求数据
     *
     * @param day 所选客户经理的位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(day: LunarDay) {
        // The event's day field carries the wheel position, which must still match mStaff as it
        // was when the picker opened. The chosen staff id then replaces mStaffid for this and
        // later loads.
        val staffPosition = day.day
        tv_staff.text = mStaff[staffPosition].name
        mStaffid = mStaff[staffPosition].id.toString()
        loadSchedules()
    }

    /**
     * Fragment 工场
     */
    companion object {
        /**
         * Takes no arguments. All filter state starts from the field defaults and the current
         * session user.
         */
        fun newInstance(): ScheduleCalendarFragment {
            return ScheduleCalendarFragment()
        }
    }
}
