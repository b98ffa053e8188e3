/*
 * Shows the reserved orders for one date and hall taken from the launching intent, backed by a
 * TempOrderViewModel. onCreate reads the extras, subscribes to the view model's loading,
 * order-info and cancel streams, binds the list, and then asks for the first load. The loading
 * stream rebinds the adapter from viewModel.orderInfos. The order-info stream opens a detail
 * dialog, and the cancel stream reloads and posts an EmptyMarker on the EventBus. Pull-down
 * reloads the list, and pull-up is disabled.
 */
package com.alveza.lxy.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.alveza.common.base.CommonBaseActivity
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderInfoModel
import com.alveza.datasdk.model.StaffModel
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity

import app.dialog.DialogUtils
import app.dialog.OrderInfoDialog
import app.util.AppLogger
import app.util.IntentHelper
import app.util.Logger
import app.util.TextFormatUtils
import app.util.autoDispose
import app.adapter.OrderAdapter
import app.marker.EmptyMarker
import app.rank.viewmodel.TempOrderViewModel
import com.hjq.toast.ToastUtils

import kotlinx.android.synthetic.main.activity_reserved.*
import org.greenrobot.eventbus.EventBus

class ReservedActivity : BaseActivity() {
    private lateinit var viewModel: TempOrderViewModel

    private lateinit var mReservedAdapter: OrderAdapter
    /**
     * An empty list is handed to the adapter before the first load; later data comes from
     * viewModel.orderInfos instead.
     */
    private var list: ArrayList<OrderInfoModel> = ArrayList()
    private val staffList: ArrayList<StaffModel> = ArrayList()

    /**
     * Filled from intent extras in initEvent and sent with hallid on every reload; stays empty
     * until then.
     */
    var date: String = ""
    var hallid: String = ""
    var hallname: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reserved)
        getHeadBar().setTitle("预留信息")

        // Order matters: initEvent sets date and hallid, and initViewEvent creates the lateinit
        // viewModel, both before getinfo uses them.
        initEvent()
        initViewEvent()
        getinfo()
    }

    /**
     * Shared reload path for the first load, pull-down and a cancel with state 2; results arrive
     * through observeLoadingState, not as a return value.
     */
    fun getinfo(){
        viewModel.loadReservedInfo(date, hallid)
    }

    fun initEvent() {
        date = intent.getStringExtra("date")
        hallid = intent.getStringExtra("hallid")
        hallname = intent.getStringExtra("hallname")

        // When an extra is empty, each label keeps its text from the layout.
        if (!TextUtils.isEmpty(date)) {
            txt_reserved_date.text = date
        }

        if (!TextUtils.isEmpty(hallname)) {
            txt_reserved_room.text = hallname
        }
    }


    override fun showVLine(): Boolean {
        return false
    }

    fun initViewEvent() {
        viewModel = TempOrderViewModel(this.mActivity as BaseActivity)

        // Each subscription is tied to this activity's lifecycle through autoDispose. Every
        // loading state ends the pull animation, but only state 2 rebinds the adapter; other
        // states are only logged.
        viewModel.observeLoadingState().`as`(autoDispose(this)).subscribe { state ->
            pull_layout.finishPull()
            when( state.state ){
                2->{
                    mReservedAdapter.setData(viewModel.orderInfos, staffList)
                }
                else->{
                    Logger.info("loading", "LoadingCalendar:::" + state.extra)
                }
            }
        }

        // Only state 2 opens the dialog, and it reads the model stored on the view model rather
        // than the emitted value; other states are ignored.
        viewModel.observeOrderInfoState().`as`(autoDispose(this)).subscribe {
            when( it.state ){
                2->{
                    showBookinfoDialog(viewModel.orderInfoDataModel)
                }
            }
        }

        // Every cancel result shows its extra text. On state 2 the list also reloads and an
        // EmptyMarker is broadcast to other EventBus subscribers.
        viewModel.observeCancelState().`as`(autoDispose(this)).subscribe {
            when( it.state ){
                2->{
                    ToastUtils.show(it.extra)
                    getinfo()
                    EventBus.getDefault().post( EmptyMarker())
                }
                else->{
                    ToastUtils.show(it.extra)
                }
            }
        }
        // Bound to the empty list first, so the RecyclerView has an adapter before any data
        // arrives.
        mReservedAdapter = OrderAdapter(mActivity, viewModel )
        mReservedAdapter.setData(list, staffList)
        recycler_view.layoutManager = LinearLayoutManager(mActivity )
        recycler_view.adapter = mReservedAdapter

        pull_layout.setOnPullListener(object: SmartPullableLayout.OnPullListener {
            override fun onPullUp() {

            }

            override fun onPullDown() {
                getinfo()
            }
        })
        // Only pull-down does anything, so pull-up is switched off and onPullUp stays empty.
        pull_layout.setPullUpEnabled(false)
    }

    fun showBookinfoDialog(bookOrderInfo: OrderInfoDataModel) {
        val dialog = OrderInfoDialog(mActivity)
        // Data and title are set only when hall is present; otherwise the dialog is shown without
        // them.
        if(bookOrderInfo.hall != null){
            dialog.setDataWithTitle(bookOrderInfo, bookOrderInfo.hall, "预留信息")
        }
        dialog.setListener(object : OrderInfoDialog.OrderActionListener {
            override fun onChange(order: OrderInfoDataModel?) {
                order?.let {
                    // Falls back to hall id 1 when the nested order or its hall_id is null.
                    IntentHelper.openBook(mActivity, order, order?.order?.hall_id ?:1, true)
                }
            }

            override fun onDelete(order: OrderInfoDataModel?) {
                // A cancel first asks for confirmation, and the negative button does nothing. The
                // result comes back through observeCancelState, not here.
                DialogUtils.createDialogFromText(AppLogger.getActivity(mActivity),
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            order?.order?.let{
                                viewModel.cancelTempOrder( order?.order?.id!!);
                            }
                        }, DialogInterface.OnClickListener { _, _ -> },
                        "提示", "确认要取消当前预订", "确定", "取消")
            }

            override fun onPhotoClick(view: View?, url: String?) {
                // Null or empty URLs are ignored; others pass through resolveImageUrl before
                // PhotoActivity opens from the tapped view.
                if (!TextUtils.isEmpty(url)) {
                    PhotoActivity.launch(this@ReservedActivity.mActivity as CommonBaseActivity,
                            view,
                            TextFormatUtils.resolveImageUrl(url))
                }
            }
        })
        dialog.show()
    }
}
