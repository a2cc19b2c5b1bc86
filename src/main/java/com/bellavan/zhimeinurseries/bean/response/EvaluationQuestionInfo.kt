/*
 * Carries one evaluation question and its options across Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order that writeToParcel writes them.
 */
package com.bellavan.zhimeinurseries.bean.response

import android.os.Parcel
import android.os.Parcelable

data class EvaluationQuestionInfo(
    val option: List<EvaluationQuestionOptionBean>,
    val question_id: Int,
    val title: String,
    val type: Int
) : Parcelable {
    /**
     * The non-null assertions throw if the parcel holds a null option list or title.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(EvaluationQuestionOptionBean.CREATOR)!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    /**
     * This order must match the constructor: options, then question_id, title and type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(option)
        parcel.writeInt(question_id)
        parcel.writeString(title)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EvaluationQuestionInfo> {
        override fun createFromParcel(parcel: Parcel): EvaluationQuestionInfo {
            return EvaluationQuestionInfo(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationQuestionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
