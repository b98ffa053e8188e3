/*
 * Holds an order record as mutable properties and flattens it into an Android Parcel and back.
 * writeToParcel writes every property in constructor order. CREATOR.createFromParcel reads the
 * values back in that same order and passes them positionally to the constructor. The two methods
 * must stay in lockstep: adding, removing or reordering a property without matching changes in
 * both shifts every later read. Nested FileModel entries go through FileModel's own writeToParcel
 * and createFromParcel.
 */
package com.alveza.datasdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so an instance can be built with no arguments; files and
 * package_id may also be null.
 */
data class OrderInfoModel(
    var act_id: Int = 0,
    var act_name: String? = "",
    var company_id: String? = "",
    var contact: String? = "",
    var content: String? = "",
    var ctime: String? = "",
    var customer_id: String? = "",
    var end_date: String? = "",
    var end_day: String? = "",
    var end_hour: String? = "",
    var files: List<FileModel>? = emptyList(),
    var hall_id: Int = 0,
    var id: String? = "",
    var keeper_id: Int = 0,
    var modify_allow: Int = 0,
    var cancel_allow: Int = 0,
    var money_type: String? = "",
    var package_id: Int? = 0,
    var phone: String? = "",
    var sex: Int = 1,
    var smonth: String? = "",
    var staff_id: Int = 0,
    var staff_name: String? = "",
    var start_date: String? = "",
    var start_day: String? = "",
    var start_hour: String? = "",
    var table_num: String? = "",
    var uptime: String? = "",
    var yuan: String? = ""
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(act_id)
        parcel.writeString(act_name)
        parcel.writeString(company_id)
        parcel.writeString(contact)
        parcel.writeString(content)
        parcel.writeString(ctime)
        parcel.writeString(customer_id)
        parcel.writeString(end_date)
        parcel.writeString(end_day)
        parcel.writeString(end_hour)
        // Nullable values are preceded by a 1/0 presence marker
        if (files != null){
            parcel.writeInt(1)
            parcel.writeInt(files!!.size)
            for (f in files!!) {
                // Each entry is written inline with no marker of its own, so it is read back at
                // the same position by FileModel.createFromParcel.
                f.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
        parcel.writeInt(hall_id)
        parcel.writeString(id)
        parcel.writeInt(keeper_id)
        parcel.writeInt(modify_allow)
        parcel.writeInt(cancel_allow)
        parcel.writeString(money_type)
        // The marker keeps null apart from 0: null writes only 0, while 0 writes 1 then 0.
        if (package_id != null){
            parcel.writeInt(1)
            parcel.writeInt(package_id!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(phone)
        parcel.writeInt(sex)
        parcel.writeString(smonth)
        parcel.writeInt(staff_id)
        parcel.writeString(staff_name)
        parcel.writeString(start_date)
        parcel.writeString(start_day)
        parcel.writeString(start_hour)
        parcel.writeString(table_num)
        parcel.writeString(uptime)
        parcel.writeString(yuan)
    }

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderInfoModel> {
        override fun createFromParcel(parcel: Parcel): OrderInfoModel {
            // Each argument consumes the next value in the parcel, so this order must match
            // writeToParcel exactly.
            return OrderInfoModel(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0){
                    // Reached only when the presence marker was non-zero; the count written by
                    // writeToParcel sets how many entries follow.
                    val size = parcel.readInt()
                    val fileList = ArrayList<FileModel>(size)
                    // Counts down from size, so a size of 0 skips the loop and gives an empty
                    // list.
                    var i = size
                    while (i>0){
                        fileList.add(FileModel.createFromParcel(parcel))
                        i--
                    }
                    fileList
                }else{
                    null
                },
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt()!=0){
                    // Reads the value only after a non-zero marker, matching the two-int form
                    // written for a non-null package_id.
                    parcel.readInt()
                }else{
                    null
                },
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Parcelable.Creator requires this to return an array of the given size; each slot starts
         * as null.
         */
        override fun newArray(size: Int): Array<OrderInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
