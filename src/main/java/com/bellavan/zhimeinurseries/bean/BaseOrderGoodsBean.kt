package com.bellavan.zhimeinurseries.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of an order as handed to PayActivity; count and price are kept as text.
 */
data class BaseOrderGoodsBean(
    val goods_logo: String,
    val goods_name: String,
    val goods_num: String,
    val goods_price: String,
    val sku_info: String
) : Parcelable {
    /**
     * Reads the five strings in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_logo)
        parcel.writeString(goods_name)
        parcel.writeString(goods_num)
        parcel.writeString(goods_price)
        parcel.writeString(sku_info)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseOrderGoodsBean> {
        override fun createFromParcel(parcel: Parcel): BaseOrderGoodsBean {
            return BaseOrderGoodsBean(parcel)
        }

        override fun newArray(size: Int): Array<BaseOrderGoodsBean?> {
            return arrayOfNulls(size)
        }
    }
}
