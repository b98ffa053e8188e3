/*
 * Loads two kinds of records from the data service and reports each outcome on its own replaying
 * state stream. Each load method enqueues one request through RxHelper with the activity. A
 * non-null result is stored in a lateinit field before the state is pushed: code 2 with a success
 * message, 4 when the model is null, or 3 carrying the failure message. Observers should read the
 * field only after seeing code 2.
 */
package app.viewmodel

import app.config.State
import com.alveza.datasdk.model.AchieveResponse
import com.alveza.datasdk.model.OrderInfoDataModel
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AchieveViewModel(private val activity: BaseActivity) : BaseViewModel() {

    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Assigned only in loadAchieveMine's success branch, before the code 2 state is pushed;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var achieveResponse: AchieveResponse

    private val loadingOrderInfoSubject = BehaviorSubject.create<State>()
    /**
     * Set only by loadOrderPreview on a non-null result, so the same lateinit rule as
     * achieveResponse applies.
     */
    lateinit var orderInfoDataModel: OrderInfoDataModel

    /**
     * hide() exposes the subject as a plain Observable, so callers can subscribe but cannot push
     * states; as a BehaviorSubject it still hands a late subscriber the most recent state.
     */
    fun getLoadingSubject(): Observable<State> {
        return loadingSubject.hide()
    }

    fun getLoadingOrderInfoSubject(): Observable<State> {
        return loadingOrderInfoSubject.hide()
    }

    fun loadOrderPreview(id: String){
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().getOrderPreview(id), object : RxCallback<OrderInfoDataModel>() {
            override fun onSuccess(model: OrderInfoDataModel?, body: CallbackListener.EntityBody?) {
                if (model != null) {
                    orderInfoDataModel = model;
                    loadingOrderInfoSubject.onNext(State.LoadStateFactory.create(2, 0, "加载成功"))
                } else {
                    loadingOrderInfoSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String?, status: Int) {
                loadingOrderInfoSubject.onNext(State.LoadStateFactory.create(3, 0, message))
            }
        })
    }

    fun loadAchieveMine(month: String, year: String, project: String, student: String) {
        // The service receives month, year, an empty string, student and then project, so its
        // argument order differs from this method's parameter order.
        RxHelper.getInstance().enqueue(
            activity,
            RxHelper.apiService().getAchieveMine(month, year, "", student, project),
            object : RxCallback<AchieveResponse>() {
                override fun onSuccess(model: AchieveResponse?, body: CallbackListener.EntityBody?) {
                    if (model != null) {
                        achieveResponse = model;
                        loadingSubject.onNext(State.LoadStateFactory.create(2, 0, "加载成功"))
                    } else {
                        loadingSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
                    }
                }

                override fun onFailure(message: String?, status: Int) {
                    loadingSubject.onNext(State.LoadStateFactory.create(3, 0, message))
                }
            })
    }

}
