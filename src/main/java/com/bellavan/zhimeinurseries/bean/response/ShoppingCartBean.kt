/*
 * Holds one cart line that can be cloned or written to an Android Parcel; goods_num and selected
 * are the only fields that can be changed in place.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

data class ShoppingCartBean(
    val cart_id: Int,
    val goods_id: Int,
    val goods_logo: String,
    val goods_name: String,
    var goods_num: Int,
    val goods_skuinfo: String,
    val price: String,
    var selected: Int,
    val weight: Int
) : Cloneable, Parcelable {
    /**
     * Makes a shallow field copy through Object.clone, which only works because the class
     * implements Cloneable.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each !! throws if the
     * string read back is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cart_id)
        parcel.writeInt(goods_id)
        parcel.writeString(goods_logo)
        parcel.writeString(goods_name)
        parcel.writeInt(goods_num)
        parcel.writeString(goods_skuinfo)
        parcel.writeString(price)
        parcel.writeInt(selected)
        parcel.writeInt(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this companion to be named CREATOR so Android can rebuild instances from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ShoppingCartBean> {
        override fun createFromParcel(parcel: Parcel): ShoppingCartBean {
            return ShoppingCartBean(parcel)
        }

        override fun newArray(size: Int): Array<ShoppingCartBean?> {
            return arrayOfNulls(size)
        }
    }

}
