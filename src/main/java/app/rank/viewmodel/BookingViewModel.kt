/*
 * Loads calendar orders, halls and order previews, and cancels orders, all through RxHelper
 * requests enqueued against lifecycleOwner. Each kind of request publishes its outcome on its own
 * BehaviorSubject, and each subject replays its latest State to new subscribers. A load callback
 * stores any data it received in a public field (orders, halls, companyName or orderInfoDataModel)
 * before it emits, so observers read that field after they see code 2. Code 3 carries the failure
 * message, and code 4 marks a reply with no usable data.
 */
package app.rank.viewmodel

import android.text.TextUtils
import app.config.State
import app.util.HallManager
import app.viewmodel.BaseViewModel
import com.alveza.datasdk.model.Calendar
import com.alveza.datasdk.model.HallModel
import com.alveza.datasdk.model.HallsModel
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.model.OrderModel
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

/**
 * 日历VM
 */
class BookingViewModel(private val lifecycleOwner: BaseActivity) : BaseViewModel() {
    // 加载状态
    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * One subject per request kind, so a hall failure never appears on the calendar, cancel or
     * preview streams.
     */
    private val loadingHallSubject = BehaviorSubject.create<State>()
    private val loadingCancelSubject = BehaviorSubject.create<State>()
    private val loadingOrderInfoSubject = BehaviorSubject.create<State>()
    /**
     * loadHalls and loadCalendar fill these lists in place, so callers holding a reference see the
     * new contents.
     */
    val halls = ArrayList<HallModel>()
    val orders = ArrayList<OrderModel>()
    /**
     * Set only on a non-null preview reply; reading it before the first code 2 on
     * observeOrderInfoState throws.
     */
    lateinit var orderInfoDataModel: OrderInfoDataModel
    /**
     * Stays empty until loadHalls succeeds with at least one hall.
     */
    var companyName = ""

    fun observeCancelState(): Observable<State> {
        // hide() stops callers from casting back to the subject and pushing their own states.
        return loadingCancelSubject.hide()
    }

    fun observeHallState(): Observable<State> {
        return loadingHallSubject.hide()
    }

    fun observeLoadingState(): Observable<State> {
        return loadingSubject.hide()
    }

    fun observeOrderInfoState(): Observable<State> {
        return loadingOrderInfoSubject.hide()
    }

    fun cancelOrder(orderId: String){
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().cancel(orderId), object : RxCallback<String>() {
            override fun onSuccess(t: String?, entityBody: CallbackListener.EntityBody?) {
                // Success is emitted only for an empty or null body; any other body emits nothing
                // on the cancel stream.
                if(TextUtils.isEmpty(t)){
                    loadingCancelSubject.onNext(State.create(2, 0, "取消成功"))
                }
            }

            override fun onFailure(message: String, code: Int) {
                loadingCancelSubject.onNext(State.create(3, 0, message))
            }
        })
    }
    fun loadCalendar(startDate: String,endDate: String) {
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().getCalendar(startDate, endDate), object : RxCallback<Calendar>() {
            override fun onSuccess(t: Calendar?, entityBody: CallbackListener.EntityBody?) {
                // A null reply skips this block and leaves the previous orders in place, yet code
                // 2 is still emitted below.
                t?.let {
                    // Cleared before the refill so each load replaces the list; a reply whose
                    // orders are empty leaves it empty.
                    orders.clear()
                    if (it.orders.isNotEmpty()) {
                        orders.addAll(it.orders)
                    }
                }
                loadingSubject.onNext(State.create(2, 0, "加载成功"))
            }

            override fun onFailure(message: String, code: Int) {
                loadingSubject.onNext(State.create(3, 0, message))
            }
        })
    }

    fun loadOrderPreview(orderId: String) {
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().getOrderPreview(orderId), object : RxCallback<OrderInfoDataModel>() {
            override fun onSuccess(t: OrderInfoDataModel?, entityBody: CallbackListener.EntityBody?) {
                if (t != null) {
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

    fun loadHalls() {
        RxHelper.getInstance().enqueue(lifecycleOwner, RxHelper.apiService().getHalls(), object : RxCallback<HallsModel>() {
            override fun onSuccess(t: HallsModel?, entityBody: CallbackListener.EntityBody?) {
                // Needs at least one hall; a null or empty hall list gives code 4 and keeps the
                // previous halls and companyName.
                if (t?.hall != null && t.hall.size > 0) {
                    // Saved to HallManager before the local fields are updated and before code 2
                    // is emitted.
                    HallManager.saveHalls(t)
                    companyName = t.company.name
                    halls.clear()
                    halls.addAll(t.hall)
                    loadingHallSubject.onNext(State.create(2, 0, "加载成功"))
                } else {
                    loadingHallSubject.onNext(State.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String, code: Int) {
                loadingHallSubject.onNext(State.create(3, 0, message))
            }
        })
    }
}
