/*
 * Drives a book entry screen: loading a paged list, checking and saving a book described by a
 * field map, and uploading a picture, each reported on a replaying state stream. Every call
 * enqueues one RxHelper request with the activity and answers in its callback. It emits code 2 on
 * success, 4 when a model-returning call gets null, or 3 with the failure message. Results callers
 * need are kept in lateinit fields set just before the code 2 state, so readers should wait for
 * that state. Both save methods share one stream.
 */
package app.viewmodel

import app.config.State
import app.util.Logger
import com.alveza.datasdk.model.PictureUpload
import com.alveza.datasdk.model.ReadyResponse
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.datasdk.utils.HashMapReplaceNull
import com.alveza.lxy.app.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File

class BookUploadViewModel(private val activity: BaseActivity) : BaseViewModel() {

    private val loadingSubject = BehaviorSubject.create<State>()
    /**
     * Written only by loadReady; checkBook does not store its result here.
     */
    lateinit var readyResponse: ReadyResponse

    private val checkBookSubject = BehaviorSubject.create<State>()
    private val addBookSubject = BehaviorSubject.create<State>()
    private val uploadPictureSubject = BehaviorSubject.create<State>()
    /**
     * Set by uploadOrderPicture just before its code 2 state and unset until the first successful
     * upload.
     */
    lateinit var pictureUploadResponse: PictureUpload

    /**
     * Receives results from both saveTempBook and saveBook, so a subscriber cannot tell from the
     * stream alone which save finished.
     */
    fun getAddBookSubject(): Observable<State> {
        return addBookSubject.hide()
    }

    fun getLoadingSubject(): Observable<State> {
        return loadingSubject.hide()
    }

    fun getUploadPictureSubject(): Observable<State> {
        return uploadPictureSubject.hide()
    }

    fun getCheckBookSubject(): Observable<State> {
        return checkBookSubject.hide()
    }

    /**
     * Paging values are sent as strings, e.g. limit 20 and page 1 become "20" and "1"; each
     * successful call overwrites readyResponse.
     */
    fun loadReady(limit: Int, page: Int) {
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().getReady(limit.toString(), page.toString()), object : RxCallback<ReadyResponse>() {
            override fun onSuccess(model: ReadyResponse?, body: CallbackListener.EntityBody?) {
                if (model != null) {
                    readyResponse = model;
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

    fun handleReady(model: ReadyResponse){
    }

    fun saveTempBook(map: HashMapReplaceNull<String, Any>){
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().addTempBook(map), object : RxCallback<String?>() {
            // The model is not inspected: any success, even with a null value, emits code 2.
            override fun onSuccess(model: String?, body: CallbackListener.EntityBody?) {
                addBookSubject.onNext(State.LoadStateFactory.create(2, 0, "保存成功"))
            }

            override fun onFailure(message: String?, status: Int) {
                addBookSubject.onNext(State.LoadStateFactory.create(3, 0, message))
            }
        })
    }

    fun checkBook(map: HashMapReplaceNull<String, Any>){
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().getCheckBook(map), object : RxCallback<ReadyResponse>() {
            override fun onSuccess(model: ReadyResponse?, body: CallbackListener.EntityBody?) {
                if (model != null) {
                    // The model is passed to handleReady and not kept in a field, so observers of
                    // checkBookSubject get only the state.
                    handleReady(model);
                    checkBookSubject.onNext(State.LoadStateFactory.create(2, 0, "加载成功"))
                } else {
                    checkBookSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
                }
            }

            override fun onFailure(message: String?, status: Int) {
                checkBookSubject.onNext(State.LoadStateFactory.create(3, 0, message))
            }
        })
    }

    /**
     * Same flow as saveTempBook, differing only in the service endpoint called, and reporting on
     * the same addBookSubject.
     */
    fun saveBook(map: HashMapReplaceNull<String, Any>){
        RxHelper.getInstance().enqueue(activity, RxHelper.apiService().addBook(map), object : RxCallback<String?>() {
            override fun onSuccess(model: String?, body: CallbackListener.EntityBody?) {
                addBookSubject.onNext(State.LoadStateFactory.create(2, 0, "保存成功"))
            }

            override fun onFailure(message: String?, status: Int) {
                addBookSubject.onNext(State.LoadStateFactory.create(3, 0, message))
            }
        })
    }

    fun uploadOrderPicture(file: File) {
        RxHelper.getInstance()
            .enqueue(
                activity,
                RxHelper.apiService().postOrderPictureUpload(RxHelper.requestPart(file)),
                object : RxCallback<PictureUpload>() {
                    override fun onSuccess(model: PictureUpload?, body: CallbackListener.EntityBody?) {
                        // Logs before the null check, so a null model logs the text null for its
                        // key.
                        Logger.info("updatePicture photo is " + model?.key)
                        if (model != null){
                            pictureUploadResponse = model
                            uploadPictureSubject.onNext(State.LoadStateFactory.create(2, 0, "加载成功"))
                        } else {
                            uploadPictureSubject.onNext(State.LoadStateFactory.create(4, 0, "加载失败，数据为空"))
                        }
                    }

                    override fun onFailure(message: String?, status: Int) {
                        uploadPictureSubject.onNext(State.LoadStateFactory.create(3, 0, message))
                    }
                })
    }

}
