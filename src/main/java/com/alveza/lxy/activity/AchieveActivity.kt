/*
 * Shows a performance list of orders, staff and statistics, filtered by time, staff and keyword,
 * and reloads it whenever a filter changes. Every filter control updates one of the filter fields
 * and then calls refreshData, which passes them to viewModel.loadAchieveMine. The loading subject
 * subscription then copies viewModel.achieveResponse into orders, staffList and stat and hands
 * them to achieveAdapter. onCreate must call initViewEvent before initAdapter because the adapter
 * is built with the view model. loadCurrentStaff runs last and triggers the first load. Staff
 * picked elsewhere arrive through the EventBus handler onEvent.
 */
package com.alveza.lxy.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.alveza.common.base.CommonBaseActivity
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.ScheduleModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.datasdk.model.Stat
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity
import com.valrarix.custom.widget.picker.activity.WheelActivity
import com.valrarix.custom.widget.picker.activity.WheelParam

import app.adapter.ScheduleAdapter
import app.config.State
import app.dialog.DateRangeDialog
import app.dialog.OrderInfoDialog
import app.util.Logger
import app.util.autoDispose
import app.util.TextFormatUtils.resolveImageUrl
import app.viewmodel.AchieveViewModel
import app.core.base.helper.UserSession
import lunar.LunarYear
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

class AchieveActivity : BaseActivity() {
    /**
     * Created in initViewEvent and passed to ScheduleAdapter in initAdapter, so it must exist
     * before initAdapter runs.
     */
    private lateinit var viewModel: AchieveViewModel
    private lateinit var achieveAdapter: ScheduleAdapter

    /**
     * These same list instances are given to the adapter, and each successful load clears and
     * refills them.
     */
    var orders: ArrayList<ScheduleModel> = ArrayList()
    val staffList = ArrayList<StaffModel>()

    /**
     * Replaced only when a response carries a non-null stat; otherwise the previous value is kept.
     */
    private var stat = Stat()

    /**
     * Starts as the session user and is replaced by onEvent. It is not sent while isAllStaff is
     * true.
     */
    private var staffId = UserSession.getStaffId()//当前用户id
    private var isAllStaff = false//是否显示所有员工
    private var searchStartDate: LocalDate? = null//用户选择的开始时间
    private var searchEndDate: LocalDate? = null//用户选择的结束时间

    /**
     * Holds "" for the total tab, "month", "quarter", "year", or a custom range
     * "yyyyMMdd-yyyyMMdd" built in showDateDialog.
     */
    private var timeType = ""//用户选择的快速搜索时间类型
    /**
     * Updated on every edit but applied only on the next refresh, from the search button,
     * pull-down or another filter change.
     */
    private var searchKey = ""//用户输入的搜索关键字

    override fun showHeadBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achieve)


        headBar.setTitle("我的业绩")
        initViewEvent()
        initAdapter()
        loadCurrentStaff()
    }

    override fun needsEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread because it touches views. The event's year field is used as an
     * index into staffList, so it must lie within the list's current bounds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(yearEvent: LunarYear) {

        val position: Int = yearEvent.year

        val tvStaff = findViewById<TextView>(R.id.tv_staff)
        tvStaff.text = staffList[position].name
        staffId = staffList[position].id.toString()
        refreshData()

    }

    fun initViewEvent() {
        viewModel = AchieveViewModel(this)

        // The State only signals the outcome; the data itself is read from
        // viewModel.achieveResponse.
        viewModel.getLoadingSubject().`as`<ObservableSubscribeProxy<State>>(autoDispose()).subscribe(object :
            Consumer<State> {
            override fun accept(loadingState: State) {
                // Runs for every state, so the pull-down indicator stops on failure as well as on
                // success.
                findViewById<SmartPullableLayout>(R.id.pull_layout).finishPull()
                //状态 2 表示加载成功
                if (loadingState.state == 2) {
                    // Both lists are cleared first, so a response with a null list leaves that
                    // list empty instead of stale.
                    orders.clear()
                    staffList.clear()
                    viewModel.achieveResponse.orders?.let { orders.addAll(it) }
                    viewModel.achieveResponse.staff?.let { staffList.addAll(it) }
                    viewModel.achieveResponse.stat?.let {  stat = it }

                    // The staff row is only ever made visible here, never hidden again, so it
                    // stays shown once any load returns staff.
                    if (staffList.isNotEmpty() && staffList.size > 0) {
                        val rl_staff = findViewById<RelativeLayout>(R.id.rl_staff)
                        rl_staff.visibility = View.VISIBLE
                    }

                    achieveAdapter.updateData(orders, staffList, stat)

                } else {
                    Logger.info(
                        "loading",
                        "LoadingCalendar:::" + loadingState.extra
                    )
                }

            }

        })

        // On success, opens a read-only dialog for the order data the view model has just loaded.
        viewModel.getLoadingOrderInfoSubject().`as`<ObservableSubscribeProxy<State>>(autoDispose())
            .subscribe(object :
                Consumer<State> {
                override fun accept(loadingState: State) {
                    if (loadingState.state == 2) {
                        showBookinfoDialog(viewModel.orderInfoDataModel)
                    }
                }

            })




        // Each time tab highlights itself, resets the other three to white, reloads with its time
        // type and hides the custom-range bar.
        findViewById<TextView>(R.id.tv_total).setOnClickListener {
            findViewById<TextView>(R.id.tv_total).setBackgroundColor(Color.parseColor("#FFCB00"))
            findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_Quarter).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_year).setBackgroundColor(Color.parseColor("#ffffff"))
            loadByTimeType("")

            val ll_select_time = findViewById<LinearLayout>(R.id.ll_select_time)
            ll_select_time.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_month).setOnClickListener {
            findViewById<TextView>(R.id.tv_total).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.parseColor("#FFCB00"))
            findViewById<TextView>(R.id.tv_Quarter).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_year).setBackgroundColor(Color.parseColor("#ffffff"))
            loadByTimeType("month")
            val ll_select_time = findViewById<LinearLayout>(R.id.ll_select_time)
            ll_select_time.visibility = View.GONE

        }

        findViewById<TextView>(R.id.tv_Quarter).setOnClickListener {
            findViewById<TextView>(R.id.tv_total).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_Quarter).setBackgroundColor(Color.parseColor("#FFCB00"))
            findViewById<TextView>(R.id.tv_year).setBackgroundColor(Color.parseColor("#ffffff"))
            loadByTimeType("quarter")
            val ll_select_time = findViewById<LinearLayout>(R.id.ll_select_time)
            ll_select_time.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_year).setOnClickListener {
            findViewById<TextView>(R.id.tv_total).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_Quarter).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_year).setBackgroundColor(Color.parseColor("#FFCB00"))
            loadByTimeType("year")
            val ll_select_time = findViewById<LinearLayout>(R.id.ll_select_time)
            ll_select_time.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_calendar).setOnClickListener {
            showDateDialog()

        }

        // While all staff are selected, refreshData sends no staff id and showAllstaff does
        // nothing. The load starts before the staff label is recoloured.
        findViewById<CheckBox>(R.id.chk_all).setOnCheckedChangeListener { compoundButton, isChecked ->
            Logger.info("setOnCheckedChangeListener:::$isChecked")
            isAllStaff = isChecked
            refreshData()
            if (isAllStaff) {
                findViewById<TextView>(R.id.tv_staff).setBackgroundResource(R.color.bg_staff_all)
            } else {
                findViewById<TextView>(R.id.tv_staff).setBackgroundResource(R.color.text_title)
            }
        }

        findViewById<ImageView>(R.id.iv_staff).setOnClickListener {
            showAllstaff()
        }

        findViewById<TextView>(R.id.tv_staff).setOnClickListener {
            showAllstaff()
        }

        // Only afterTextChanged does work; it keeps searchKey in step with the field without
        // triggering a load.
        findViewById<EditText>(R.id.edittext).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                searchKey = s.toString()

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        findViewById<TextView>(R.id.tv_search_right).setOnClickListener(View.OnClickListener {
            refreshData()
        })

        // Pull-down reloads with the current filters. Pull-up is disabled below, so its handler is
        // empty.
        findViewById<SmartPullableLayout>(R.id.pull_layout).setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullUp() {

            }

            override fun onPullDown() {
                refreshData()
            }

        })

        findViewById<SmartPullableLayout>(R.id.pull_layout).setPullUpEnabled(false)
    }

    /**
     * The first argument is always empty here. The staff argument is empty when all staff are
     * selected, otherwise it is staffId.
     */
    fun refreshData() {

        if (isAllStaff) {
            viewModel.loadAchieveMine("", "", timeType, searchKey)
        } else {
            viewModel.loadAchieveMine("", staffId, timeType, searchKey)
        }
    }

    /**
     * Every time filter goes through here, so timeType is set before the reload reads it.
     */
    fun loadByTimeType(value: String) {
        timeType = value
        refreshData()
    }

    /**
     * Clears the highlight from all four tabs; it is used after a custom date range so that no
     * preset tab looks selected.
     */
    fun initMonthUI() {
        findViewById<TextView>(R.id.tv_total).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tv_Quarter).setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tv_year).setBackgroundColor(Color.parseColor("#ffffff"))

    }

    /**
     * Shows the session user's name and loads with timeType "", matching the total tab, though
     * that tab is not highlighted here.
     */
    fun loadCurrentStaff() {

        val tvStaff = findViewById<TextView>(R.id.tv_staff)
        tvStaff.text = UserSession.getStaffName()
        loadByTimeType("")
    }

    /**
     * Binds the empty lists first; later loads refill the same lists and push them through
     * updateData.
     */
    fun initAdapter() {
        achieveAdapter = ScheduleAdapter(this,viewModel)
        achieveAdapter.updateData(orders, staffList, stat)
        findViewById<RecyclerView>(R.id.recycler_view).apply {

            layoutManager = LinearLayoutManager(context)
            adapter = achieveAdapter
        }
    }


    /**
     * Returns without showing anything when all staff are selected or no staff have been loaded
     * yet.
     */
    fun showAllstaff() {
        if (isAllStaff) {
            return
        }

        val staffNameList = ArrayList<String>()
        if (staffList.size == 0) {
            return
        }
        // Names are added in staffList order, so a position in the picker matches the index
        // onEvent reads from staffList.
        for (staff in staffList) {
            staffNameList.add(staff.name)
        }

        val builder = WheelParam.builder()
        builder.setItems(staffNameList)
        builder.setTitle("客户经理")
        // The picker always opens on the first staff member, whichever one is currently shown.
        builder.setCurrentItem(0)
        WheelActivity.start(this, builder.build(), WheelActivity.TYPE_ACHIEVE_STAFF)

    }

    /**
     * The dialog is not editable, so change and delete do nothing. Data is set only when hall is
     * non-null, and photo taps open PhotoActivity only for a non-empty URL.
     */
    fun showBookinfoDialog(orderInfoDataModel: OrderInfoDataModel) {
        val dialog = OrderInfoDialog(this)

        dialog.setEditable(false)
        orderInfoDataModel.hall?.let { dialog.setData(orderInfoDataModel, it) }
        dialog.setListener(object : OrderInfoDialog.OrderActionListener {
            override fun onChange(orderBasicInfo: OrderInfoDataModel?) {

            }

            override fun onDelete(orderBasicInfo: OrderInfoDataModel?) {
            }

            override fun onPhotoClick(view: View?, url: String?) {
                if (!TextUtils.isEmpty(url)) {
                    PhotoActivity.launch(
                        mActivity as CommonBaseActivity, view,
                        resolveImageUrl(
                            url
                        )
                    )
                }
            }
        })

        dialog.show()
    }

    /**
     * The dialog is preset with the last chosen range, and a selection with either end missing is
     * ignored.
     */
    fun showDateDialog() {

        val dialog = DateRangeDialog(this)
        dialog.setDates(searchStartDate,searchEndDate)
        dialog.checkToday = false
        dialog.listener = object : DateRangeDialog.Listener {
            override fun onDatesSelected(startDate: LocalDate?, endDate: LocalDate?) {
                if (startDate == null || endDate == null) {
                    return
                }

                searchStartDate = startDate
                searchEndDate = endDate
                val ll_select_time = findViewById<LinearLayout>(R.id.ll_select_time)
                if (ll_select_time.visibility == View.GONE) {
                    ll_select_time.visibility = View.VISIBLE
                }
                // Joda LocalDate prints as yyyy-MM-dd. The label shows both ends as is, and the
                // hyphens are then removed to build timeType, such as a yyyy-MM-dd start becoming
                // yyyyMMdd before joining with the end.
                var mStartDate = startDate.toString()
                var mEndDate = endDate.toString()
                val txt_select_time = findViewById<TextView>(R.id.txt_select_time)
                txt_select_time.text = " " + mStartDate + " 至 " + mEndDate + " "

                mStartDate = mStartDate.replace("-", "")

                mEndDate = mEndDate.replace("-", "")

                val mStime = mStartDate + "-" + mEndDate

                ll_select_time.visibility = View.VISIBLE
                loadByTimeType(mStime)
                // Runs after the reload starts, so that no preset tab stays highlighted while a
                // custom range is active.
                initMonthUI()
                Logger.info("mStime---$mStime")
            }

        }

        dialog.show()

    }

}
