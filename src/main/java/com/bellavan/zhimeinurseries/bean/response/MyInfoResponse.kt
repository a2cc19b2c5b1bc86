/*
 * Mutable profile record that maps relation and sex codes to localized labels via resToString and
 * reports whether an edited copy differs.
 */
package com.bellavan.zhimeinurseries.bean.response

import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.resToString

/**
 * 我的-我的出参
 */
data class MyInfoResponse(
    var address: String,
    var birth: String,
    var head_img: String,
    var nickname: String,
    var parent_name: String,
    var parent_relation: String,
    var school_id: String,
    var sex: Int,
    var telephone: String
) {
    /**
     * Empty relation gives empty text, "1" gives dad, any other value falls to mom.
     */
    fun getParentRelationStr() = when (parent_relation) {
        "" -> ""
        "1" -> resToString(R.string.dad)
        else -> resToString(R.string.mom)
    }

    /**
     * Sex 0 gives empty text, 1 boy, any other number girl.
     */
    fun getSexStr() = when (sex) {
        0 -> ""
        1 -> resToString(R.string.boy)
        else -> resToString(R.string.girl)
    }

    /**
     * 判断两个对象键值是否不同（不比较 school_id）
     */
    fun hasChanged(new: MyInfoResponse): Boolean {
        // Returns true at the first differing field; order does not affect the result.
        return when {
            address != new.address -> true
            birth != new.birth -> true
            head_img != new.head_img -> true
            nickname != new.nickname -> true
            parent_name != new.parent_name -> true
            parent_relation != new.parent_relation -> true
            sex != new.sex -> true
            telephone != new.telephone -> true
            else -> false
        }
    }
}
