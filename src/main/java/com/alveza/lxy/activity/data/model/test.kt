/*
 * Wraps a single nullable string and makes it Parcelable: writeToParcel stores it, and CREATOR
 * rebuilds the object through the Parcel constructor.
 */
package com.alveza.lxy.activity.data.model

import android.os.Parcel
import android.os.Parcelable

data class test(var str:String?):Parcelable{
    /**
     * Reads back the one string that writeToParcel wrote, so a null that was written there comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(str)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<test> {
        override fun createFromParcel(parcel: Parcel): test {
            return test(parcel)
        }

        override fun newArray(size: Int): Array<test?> {
            return arrayOfNulls(size)
        }
    }

}
