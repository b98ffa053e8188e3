/*
 * Fetches share data for a goods id and fills a ShareParam before passing it to a ShareCallback.
 * share starts the request. ShareResultCallback copies each non-empty server field over the
 * defaults: image, title, target URL, app id and page. Then it calls back. On failure it calls
 * back with the untouched ShareParam, so a started request reaches the callback either way.
 */
package app.share2

import android.text.TextUtils
import com.alveza.datasdk.R
import com.alveza.datasdk.model.WXShareModel
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.app.GlobalApplication
import com.alveza.lxy.models.ShareParam
import app.util.TextFormatUtils

object WeixinShareHelper {

    private class ShareResultCallback(
        private val shareParam: ShareParam,
        private val callback: ShareCallback
    ) : RxCallback<WXShareModel>() {
        override fun onSuccess(shareModel: WXShareModel?, entityBody: CallbackListener.EntityBody?) {
            shareModel?.let { data ->
                if (!TextUtils.isEmpty(data.share_pic)) {
                    shareParam.imageUrl = TextFormatUtils.resolveImageUrl(data.share_pic)
                }
                if (!TextUtils.isEmpty(data.share_title))
                    // The app name from resources is appended to the server title.
                    shareParam.shareTitle =
                        data.share_title + "" + GlobalApplication.getAppContext().resources.getString(
                            R.string.app_name
                        )
                if (!TextUtils.isEmpty(data.share_url))
                    shareParam.shareTargetUrl = data.share_url
                data.play_share?.let {
                    if (!TextUtils.isEmpty(it.meta_name))
                        shareParam.shareAppId = it.meta_name
                    if (!TextUtils.isEmpty(it.page))
                        shareParam.shareAppPage = it.page
                }
            }
            // Set on every success, even when shareModel is null.
            shareParam.ShareContent = "千万人都在用的生活信息平台"
            callback.share(shareParam)
        }

        override fun onFailure(message: String?, code: Int) {
            callback.share(shareParam)
        }
    }

    fun share(goodsId: String?, callback: ShareCallback) {
        // A null or empty goodsId returns without calling the callback.
        if (TextUtils.isEmpty(goodsId)) return
        val shareParam = ShareParam()
        RxHelper.getInstance().enqueue(null,
            RxHelper.apiService().getWeixinShare(goodsId),
            ShareResultCallback(shareParam, callback)
        )
    }

}
