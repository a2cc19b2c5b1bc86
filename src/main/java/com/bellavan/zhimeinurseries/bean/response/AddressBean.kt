/*
 * Lets an address travel in a Parcel: writeToParcel writes address_id, the six strings and
 * is_default in declaration order, and CREATOR rebuilds the bean through the parcel constructor,
 * which reads them back in that same order.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A delivery address; is_default is 1 for the default one.
 */
data class AddressBean(
    val address_id: Int = 0,
    val consignee: String = "",
    val telephone: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val address: String = "",
    val is_default: Int = 0
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    /**
     * The sequence int, six strings, int must match the parcel constructor; changing one side only
     * shifts every later read onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(address_id)
        parcel.writeString(consignee)
        parcel.writeString(telephone)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(address)
        parcel.writeInt(is_default)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable's creator by the name CREATOR when it rebuilds an
     * AddressBean.
     */
    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(parcel)
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }
}
