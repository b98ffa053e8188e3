/*
 * Handles the login screen: requesting a verification code, running a resend countdown and logging
 * in. The two network calls share one pattern: store a non-null result in a lateinit field, then
 * push code 2, 4 for missing data, or 3 with the failure message to a replaying state stream. The
 * countdown writes text to a LiveData on the main thread.
 */
package app.viewmodel

import app.config.State
import com.alveza.common.utils.Account
import com.alveza.datasdk.model.User
import com.alveza.datasdk.model.VscodeModel
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.BaseActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

class LoginViewModel(private val activity: BaseActivity) : BaseViewModel() {

    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Set from the login response's staff value; left unset when either the response or staff is
     * null.
     */
    lateinit var account: Account

    /**
     * Carries countdown text from startCountdown, such as "15 s", and "-1" at the end.
     */
    val phoneLiveData = MutableLiveData<String>()
    private val loadingGetVcodeSubject = BehaviorSubject.create<State>()
    lateinit var vscodeModel: VscodeModel

    fun getLoadingSubject(): Observable<State> {
        return loadingSubject.hide()
    }

    fun getLoadingGetVcodeSubject(): Observable<State> {
        return loadingGetVcodeSubject.hide()
    }

    // Publishes "<n> s" once a second from 15 down to 0, then "-1" a second later; "-1" also if the flow fails
    fun startCountdown(){
        val mCount = 15

        // Each call launches a separate coroutine tied to viewModelScope, so repeated calls run
        // overlapping countdowns that write to the same LiveData; all stop when the scope is
        // cancelled. Timing: "15 s" appears after 1 s, "0 s" after 16 s and "-1" after 17 s.
        viewModelScope.launch {
            flow {
                for (i in mCount downTo 0) {
                    delay(1000)
                    emit("$i s")
                }
                delay(1000)
                emit("-1")
            }.flowOn(Dispatchers.Main).onStart { }.catch {  phoneLiveData.value = "-1" }.collect {
                phoneLiveData.value = it
            }
        }
    }

    fun fetchVcode(phone: String, type: String) {
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().getVcode(phone, type), object : RxCallback<VscodeModel>() {

            override fun onSuccess(model: VscodeModel?, body: CallbackListener.EntityBody?) {
                if (model != null) {
                    vscodeModel = model;
                    loadingGetVcodeSubject.onNext(State.LoadStateFactory.create(2, 0, "发送成功"))
                } else {
                    loadingGetVcodeSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String?, status: Int) {
                loadingGetVcodeSubject.onNext(State.LoadStateFactory.create(3, 0, message))
            }
        })
    }

    fun login(phone: String, password: String, code: String, uuid: String) {
        RxHelper.getInstance().enqueue(
            activity,
            RxHelper.apiService().postLogin(phone, password, code, uuid),
            object : RxCallback<User>() {
                override fun onSuccess(model: User?, body: CallbackListener.EntityBody?) {
                    if (model != null) {
                        // The elvis with return pushes code 4 and leaves the callback when staff
                        // is null, so account is assigned only when both model and staff exist.
                        account = model.staff ?: return loadingSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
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
