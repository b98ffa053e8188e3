/*
 * Handles temporary orders: it cancels one, loads its preview and loads reserved order info, each
 * through RxHelper enqueued against lifecycleOwner. Each call reports on its own BehaviorSubject,
 * which the observe methods expose read-only. Code 2 means success, 3 carries a failure message
 * and 4 marks an empty reply. Load callbacks store their data in orderInfos or orderInfoDataModel
 * before emitting, so observers read those fields after code 2.
 */
package app.rank.viewmodel

import android.text.TextUtils
import app.config.State
import app.viewmodel.BaseViewModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderInfoModel
import com.alveza.datasdk.model.ReservedInfoData
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

/**
 * 临时订单VM
 */
class TempOrderViewModel(private val lifecycleOwner: BaseActivity) : BaseViewModel() {
    // 加载状态
    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Only cancelTempOrder feeds this subject, and only loadReservedInfo feeds loadingSubject
     * above.
     */
    private val loadingCancelSubject = BehaviorSubject.create<State>()
    private val loadingOrderInfoSubject = BehaviorSubject.create<State>()
    /**
     * Assigned only when a reply carries a non-null list. Code 2 is emitted either way, so after
     * such a reply this field holds the earlier list, or is still unset and throws when read.
     */
    lateinit var orderInfos: ArrayList<OrderInfoModel>
    /**
     * Set only by a non-null preview reply; read it only after code 2 on observeOrderInfoState.
     */
    lateinit var orderInfoDataModel: OrderInfoDataModel

    fun observeCancelState(): Observable<State> {
        return loadingCancelSubject.hide()
    }

    fun observeLoadingState(): Observable<State> {
        return loadingSubject.hide()
    }

    fun observeOrderInfoState(): Observable<State> {
        return loadingOrderInfoSubject.hide()
    }

    fun cancelTempOrder(orderId: String){
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().cancelTemp(orderId), object : RxCallback<String>() {
            override fun onSuccess(t: String?, entityBody: CallbackListener.EntityBody?) {
                // Success is emitted only for an empty or null body; any other body leaves the
                // cancel stream silent.
                if(TextUtils.isEmpty(t)){
                    loadingCancelSubject.onNext(State.create(2, 0, "取消成功"))
                }
            }

            override fun onFailure(message: String, code: Int) {
                loadingCancelSubject.onNext(State.create(3, 0, message))
            }
        })
    }

    fun loadTempOrderPreview(orderId: String) {
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().getOrderTempPreview(orderId), object : RxCallback<OrderInfoDataModel>() {
            override fun onSuccess(t: OrderInfoDataModel?, entityBody: CallbackListener.EntityBody?) {
                if (t != null) {
                    // Assigned before the emission so that observers of code 2 read this reply's
                    // data.
                    orderInfoDataModel = t
                    loadingOrderInfoSubject.onNext(State.create(2, 0, "加载成功"))
                } else {
                    loadingOrderInfoSubject.onNext(State.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String, code: Int) {
                loadingOrderInfoSubject.onNext(State.create(3, 0, message))
            }
        })
    }

    fun loadReservedInfo(auditorid: String,type: String) {
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().getReservedInfo(auditorid,type), object : RxCallback<ReservedInfoData>() {
            override fun onSuccess(t: ReservedInfoData?, entityBody: CallbackListener.EntityBody?) {
                if (t != null) {
                    t.list?.let {
                        orderInfos = t.list!!
                    }
                    loadingSubject.onNext(State.create(2, 0, "加载成功"))
                } else {
                    loadingSubject.onNext(State.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String, code: Int) {
                loadingSubject.onNext(State.create(3, 0, message))
            }
        })
    }
}
