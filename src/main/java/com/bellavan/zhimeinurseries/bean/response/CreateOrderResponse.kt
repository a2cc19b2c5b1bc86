/*
 * Lets a created order travel to PayActivity in a Parcel: writeToParcel writes order_no then
 * total_amount, and CREATOR rebuilds the bean by reading them back in that order.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 * A created order, handed to PayActivity to pay it.
 */
data class CreateOrderResponse(
    val order_no: String = "",
    val total_amount: String = ""
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Both are strings, so swapping the order here without the parcel constructor would silently
     * swap the two values instead of failing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order_no)
        parcel.writeString(total_amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateOrderResponse> {
        override fun createFromParcel(parcel: Parcel): CreateOrderResponse {
            return CreateOrderResponse(parcel)
        }

        override fun newArray(size: Int): Array<CreateOrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
