package com.alveza.datasdk.rxutils;

import io.reactivex.disposables.Disposable;

/**
 * An owner of running requests (an activity or fragment). RxHelper adds each request it starts
 * for the owner and removes it when the request ends; dispose() cancels what is still running.
 */
public interface InterfaceBase {

    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);

    void dispose();
}
