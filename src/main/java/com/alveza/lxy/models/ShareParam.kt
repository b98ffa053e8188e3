/*
 * Carries the settings for one share action and makes them Parcelable. These are a share type plus
 * image, title, content, target link and mini-program fields. writeToParcel writes the enum name
 * first and then eight strings. The Parcel constructor must read them back in that exact order, so
 * adding or moving a field means changing both.
 */
package com.alveza.lxy.models

import android.os.Parcel
import android.os.Parcelable

data class ShareParam(
    var type: ShareType = ShareType.TYPE_WECHAT,
    var imageUrl: String? = "",
    var shareTitle: String? = "",
    var ShareContent: String? = "",
    var shareTargetUrl: String? = "",
    var shareScene: String? = "",//小程序的场景值
    var shareAppId: String? = "",//微信小程序的监测Appid
    var shareAppPage: String? = "",//微信小程序的进入路径
    var shareId: String? = ""//微信小程序在后台填写的appId
):Parcelable {

    constructor(parcel: Parcel) : this(
        ShareType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the type as its name rather than its ordinal, so the Parcel constructor can look
        // it up by name.
        parcel.writeString(type.name)
        parcel.writeString(imageUrl)
        parcel.writeString(shareTitle)
        parcel.writeString(ShareContent)
        parcel.writeString(shareTargetUrl)
        parcel.writeString(shareScene)
        parcel.writeString(shareAppId)
        parcel.writeString(shareAppPage)
        parcel.writeString(shareId)
    }

    override fun describeContents(): Int {
            return 0
        }

    companion object CREATOR : Parcelable.Creator<ShareParam> {
        override fun createFromParcel(parcel: Parcel): ShareParam {
            return ShareParam(parcel)
        }

        override fun newArray(size: Int): Array<ShareParam?> {
            return arrayOfNulls(size)
        }
    }
}
