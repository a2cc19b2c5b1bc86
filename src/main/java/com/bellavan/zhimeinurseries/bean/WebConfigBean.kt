package com.bellavan.zhimeinurseries.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * What WebActivity shows: a page title and either a url or inline html content (the other is null).
 */
data class WebConfigBean(
    val title: String,
    val url: String?,
    val content: String?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebConfigBean> {
        override fun createFromParcel(parcel: Parcel): WebConfigBean {
            return WebConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<WebConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
