/*
 * Holds one logo address and whether it is a video, and lets it be passed between Android
 * components as a Parcelable.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @Description: logo相关
 */

data class LogoBean(
    val logo: String,
    var isVideo: Boolean = false
) : Parcelable {
    /**
     * Reads logo and then the flag byte, the same order writeToParcel writes them; any nonzero
     * byte means video.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logo)
        parcel.writeByte(if (isVideo) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LogoBean> {
        override fun createFromParcel(parcel: Parcel): LogoBean {
            return LogoBean(parcel)
        }

        override fun newArray(size: Int): Array<LogoBean?> {
            return arrayOfNulls(size)
        }
    }
}
