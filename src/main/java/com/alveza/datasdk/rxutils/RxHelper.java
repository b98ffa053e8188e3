package com.alveza.datasdk.rxutils;

import com.alveza.datasdk.app.ApiClient;
import com.alveza.datasdk.model.BaseModel;
import com.alveza.datasdk.service.BasicService;
import com.google.gson.stream.MalformedJsonException;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.HttpException;

/**
 * Sends BasicService requests and reads their envelope (BaseModel): code 0 goes to
 * RxCallback.onSuccess with the data, any other code to onFailure with the server's msg and code.
 * When no envelope can be read, onFailure gets a negative code: CODE_NETWORK for a failed
 * connection, read or timeout, minus the HTTP status for an HTTP error (e.g. -500), CODE_BAD_DATA
 * for a body that is not the envelope (malformed JSON, wrong shape).
 */
public class RxHelper {

    public static final int CODE_NETWORK = -1;
    public static final int CODE_BAD_DATA = -2;

    private static final RxHelper instance = new RxHelper();

    public static RxHelper getInstance() {
        return instance;
    }

    /**
     * ApiClient's service, carrying the current common parameters.
     */
    public static BasicService apiService() {
        return ApiClient.getInstance(CommonMap.getCommonParams()).getBasicService();
    }

    /**
     * The file as the multipart part "file" of an upload.
     */
    public static MultipartBody.Part requestPart(File file) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

    /**
     * Runs the request on the io scheduler and calls back on the main thread. The request belongs
     * to owner (may be null) until it ends; callback may be null.
     */
    public <T> void enqueue(final InterfaceBase owner, Observable<BaseModel<T>> observable, final RxCallback<T> callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        DisposableObserver<BaseModel<T>> observer = new DisposableObserver<BaseModel<T>>() {
            @Override
            public void onNext(BaseModel<T> model) {
                if (callback == null) {
                    return;
                }
                if (model.code == 0) {
                    callback.onSuccess(model.data, new CallbackListener.EntityBody(model.msg));
                } else {
                    callback.onFailure(model.msg != null ? model.msg : "", model.code);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (owner != null) {
                    owner.removeDisposable(this);
                }
                if (callback == null) {
                    return;
                }
                int code = CODE_BAD_DATA;
                if (e instanceof HttpException) {
                    code = -((HttpException) e).code();
                } else if (e instanceof IOException && !(e instanceof MalformedJsonException)) {
                    code = CODE_NETWORK;
                }
                callback.onFailure(e.getMessage() != null ? e.getMessage() : e.toString(), code);
            }

            @Override
            public void onComplete() {
                if (owner != null) {
                    owner.removeDisposable(this);
                }
            }
        };
        if (owner != null) {
            owner.addDisposable(observer);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
