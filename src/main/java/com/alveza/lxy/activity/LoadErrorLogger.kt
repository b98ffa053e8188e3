/*
 * Consumer for loading State streams that shows a failed load to the user as a toast made from the
 * state's extra value.
 */
package com.alveza.lxy.activity

import app.config.State
import com.hjq.toast.ToastUtils
import io.reactivex.functions.Consumer

class LoadErrorLogger : Consumer<State> {

    override fun accept(loadingState: State) {
        //状态 2 表示加载成功，其余情况提示错误信息
        if (loadingState.state != 2) {
            ToastUtils.show(loadingState.extra.toString())
        }
    }

}
