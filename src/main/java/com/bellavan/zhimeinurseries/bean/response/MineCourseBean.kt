/*
 * Describes one course entry, as held in the course list responses, and makes it a Parcelable so
 * it can be passed between Android components. The secondary constructor and writeToParcel must
 * stay in step: CREATOR hands a parcel to the constructor, which reads the fields back in the
 * exact order they were written.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

data class MineCourseBean(
    val can_watch_ahead: Int,
    val course_id: Int,
    val desc: String,
    val difficulty_star: Int,
    val learn_or_apply_num: Int,
    val logo: String,
    val part_course_video: String,
    val title: String,
    val watch_video_minutes: Int
) : Parcelable {
    /**
     * Five ints and four strings come back in declaration order; a new field has to be added here
     * and in writeToParcel at the same position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(can_watch_ahead)
        parcel.writeInt(course_id)
        parcel.writeString(desc)
        parcel.writeInt(difficulty_star)
        parcel.writeInt(learn_or_apply_num)
        parcel.writeString(logo)
        parcel.writeString(part_course_video)
        parcel.writeString(title)
        parcel.writeInt(watch_video_minutes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MineCourseBean> {
        override fun createFromParcel(parcel: Parcel): MineCourseBean {
            return MineCourseBean(parcel)
        }

        override fun newArray(size: Int): Array<MineCourseBean?> {
            return arrayOfNulls(size)
        }
    }
}
