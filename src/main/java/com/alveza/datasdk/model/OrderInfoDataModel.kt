/*
 * Order details bundled with the staff, room type, dining standard and hall lists, made Parcelable
 * so the bundle can be passed in a Parcel.
 */
package com.alveza.datasdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An order with the lists needed to show or change it.
 */
data class OrderInfoDataModel(
        var order: OrderInfoModel? = null,
        var staff: ArrayList<StaffModel>? = null,
        var act: ArrayList<ActModel>? = null,
        var packages: ArrayList<PackageModel>? = null,
        var hall: ArrayList<HallModel>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order goes in as a Parcelable and the four lists as Serializable ArrayLists, which
        // works because each element model is Serializable.
        parcel.writeParcelable(order, flags)
        parcel.writeSerializable(staff)
        parcel.writeSerializable(act)
        parcel.writeSerializable(packages)
        parcel.writeSerializable(hall)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("UNCHECKED_CAST")
    companion object CREATOR : Parcelable.Creator<OrderInfoDataModel> {
        /**
         * Reads back in write order. readParcelable needs the app's class loader to find
         * OrderInfoModel, and a list written as null comes back as null.
         */
        override fun createFromParcel(parcel: Parcel): OrderInfoDataModel {
            return OrderInfoDataModel(
                    parcel.readParcelable(OrderInfoModel::class.java.classLoader),
                    parcel.readSerializable() as ArrayList<StaffModel>?,
                    parcel.readSerializable() as ArrayList<ActModel>?,
                    parcel.readSerializable() as ArrayList<PackageModel>?,
                    parcel.readSerializable() as ArrayList<HallModel>?
            )
        }

        override fun newArray(size: Int): Array<OrderInfoDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
