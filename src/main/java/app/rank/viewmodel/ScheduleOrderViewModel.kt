/*
 * Runs three independent order requests (cancel, order preview, schedule) through RxHelper. Each
 * request reports to its own BehaviorSubject, so the screen can observe the three results
 * separately. On a non-null success, the preview and schedule loaders store the payload in their
 * lateinit field before emitting state 2. A null payload emits 4, and a failure emits 3 with the
 * error text.
 */
package app.rank.viewmodel

import android.text.TextUtils
import app.config.State
import app.viewmodel.BaseViewModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.ScheduleResponse
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ScheduleOrderViewModel(private val activity: BaseActivity) : BaseViewModel() {
    /**
     * Filled only by a non-null loadOrderPreview result, and throws if read earlier.
     */
    lateinit var orderInfoDataModel: OrderInfoDataModel
    /**
     * Filled only by a non-null loadSchedule result, and throws if read earlier.
     */
    lateinit var scheduleResponse: ScheduleResponse
    /**
     * Carries the states of loadSchedule.
     */
    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Carries the states of cancelOrder only.
     */
    private val loadingCancelSubject = BehaviorSubject.create<State>()
    /**
     * Carries the states of loadOrderPreview only.
     */
    private val loadingOrderInfoSubject = BehaviorSubject.create<State>()
    val loadingObservable: Observable<State>
        get() = loadingSubject.hide()
    val loadingCancelObservable: Observable<State>
        get() = loadingCancelSubject.hide()
    val loadingOrderInfoObservable: Observable<State>
        get() = loadingOrderInfoSubject.hide()

    // State codes: 2 = success, 3 = failure, 4 = empty data
    fun cancelOrder(orderId: String?) {
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().cancel(orderId), object : RxCallback<String>() {
            override fun onSuccess(model: String?, orderEntity: CallbackListener.EntityBody?) {
                // Success means an empty or null body, and a non-empty body emits no state at all,
                // so cancel observers hear nothing in that case.
                if (TextUtils.isEmpty(model)) {
                    loadingCancelSubject.onNext(State.create(2, 0, "取消成功"))
                }
            }

            override fun onFailure(error: String?, code: Int) {
                loadingCancelSubject.onNext(State.create(3, 0, error))
            }
        })
    }

    /**
     * Fetches the order details for the id and publishes the outcome on the order-info stream.
     */
    fun loadOrderPreview(orderId: String?) {
        RxHelper.getInstance().enqueue(
            activity, RxHelper.apiService().getOrderPreview(orderId),
            object : RxCallback<OrderInfoDataModel>() {
                override fun onSuccess(model: OrderInfoDataModel?, orderEntity: CallbackListener.EntityBody?) {
                    if (null != model) {
                        // Stored before the state is emitted, so subscribers reacting to 2 find
                        // the field set.
                        orderInfoDataModel = model
                        loadingOrderInfoSubject.onNext(State.create(2, 0, "加载成功"))
                    } else {
                        loadingOrderInfoSubject.onNext(State.create(4, 0, "加载失败，数据为空"))
                    }
                }

                override fun onFailure(error: String?, code: Int) {
                    loadingOrderInfoSubject.onNext(State.create(3, 0, error))
                }
            })
    }

    /**
     * Passes the three ids unchanged to the schedule request and publishes the outcome on
     * loadingObservable.
     */
    fun loadSchedule(orderId: String?, employId: String?, serverOrgId: String?) {
        RxHelper.getInstance().enqueue(
            activity, RxHelper.apiService().getScheduleMine(orderId, employId, serverOrgId),
            object : RxCallback<ScheduleResponse>() {
                override fun onSuccess(model: ScheduleResponse?, orderEntity: CallbackListener.EntityBody?) {
                    if (null != model) {
                        // Assigned before emitting 2 so observers can read the schedule
                        // immediately.
                        scheduleResponse = model
                        loadingSubject.onNext(State.create(2, 0, "加载成功"))
                    } else {
                        loadingSubject.onNext(State.create(4, 0, "加载失败，数据为空"))
                    }
                }

                override fun onFailure(error: String?, code: Int) {
                    loadingSubject.onNext(State.create(3, 0, error))
                }
            })
    }
}
