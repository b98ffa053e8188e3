/*
 * An order attachment that can be passed in a Parcel; its three fields are written and read as
 * strings in one fixed order.
 */
package com.alveza.datasdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An order attachment. type "1" is a deal photo, "2" another photo.
 */
data class FileModel(
        var type: String? = null,
        var title: String? = null,
        var file: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(file)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            // Reads in writeToParcel's order: type, title, file. Changing one order without the
            // other swaps fields.
            return FileModel(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }
}
