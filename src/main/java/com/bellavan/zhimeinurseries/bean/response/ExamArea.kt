/*
 * Holds one exam subject's id, English title and title, and makes it Parcelable so it can be
 * passed between Android components in a Bundle or Intent.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

/**
 *描述：考试科目类
 */
data class ExamArea(
    val areas_id: Int,
    val en_title: String,
    val title: String
):Parcelable{
    /**
     * Reads the fields in the exact order writeToParcel writes them (int, en_title, title); a null
     * string read here throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(areas_id)
        parcel.writeString(en_title)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances; newArray returns null slots to be filled.
     */
    companion object CREATOR : Parcelable.Creator<ExamArea> {
        override fun createFromParcel(parcel: Parcel): ExamArea {
            return ExamArea(parcel)
        }

        override fun newArray(size: Int): Array<ExamArea?> {
            return arrayOfNulls(size)
        }
    }
}
