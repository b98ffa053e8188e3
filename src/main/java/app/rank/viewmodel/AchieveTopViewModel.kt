/*
 * Requests one page of ranking data for a type through RxHelper and reports each outcome as a
 * State on a BehaviorSubject. On success the response is stored in achieveTopResponse before state
 * 2 is emitted, so an observer reacting to that state can read it. Because the subject is a
 * BehaviorSubject, a late subscriber still receives the latest state.
 */
package app.rank.viewmodel

import app.config.State
import app.viewmodel.BaseViewModel
import com.alveza.datasdk.model.AchieveTopResponse
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AchieveTopViewModel(private val activity: BaseActivity) : BaseViewModel() {
    /**
     * Set only by a non-null success, so reading it before the first such result throws.
     */
    lateinit var achieveTopResponse: AchieveTopResponse
    /**
     * Updated as soon as a load starts, so it holds the last requested page even when that request
     * fails.
     */
    var page: Int = 1
    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Exposed through hide() so callers can observe states but cannot push their own.
     */
    val loadingObservable: Observable<State>
        get() = loadingSubject.hide()

    // State codes: 2 = success, 3 = failure, 4 = empty data
    fun loadAchieveTop(type: Int?, page: Int) {
        this.page = page
        // Both arguments are sent as text, and a null type becomes the string "null".
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().getAchieveTop(type.toString(), page.toString()), object : RxCallback<AchieveTopResponse>() {
            override fun onSuccess(model: AchieveTopResponse?, orderEntity: CallbackListener.EntityBody?) {
                if (null != model) {
                    achieveTopResponse = model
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
