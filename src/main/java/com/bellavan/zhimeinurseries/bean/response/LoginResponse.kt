package com.bellavan.zhimeinurseries.bean.response

import com.bellavan.zhimeinurseries.utils.mmkv.UserManager

data class LoginResponse(
    val token: String,
    val telephone: String,
    val nickname: String,
    val head_img: String,
    val school_id: String,
    val school_name: String,
    val sex: Int
){
    /**
     * Overwrites each stored user field with this response's values.
     */
    fun saveToLocal(){
        UserManager.putUserToken(token)
        UserManager.putUserTelephone(telephone)
        UserManager.putUserNickName(nickname)
        UserManager.putUserHeadImg(head_img)
        UserManager.putUserSchoolId(school_id)
        UserManager.putUserSchoolName(school_name)
        // Only sex 2 is stored as "woman". Every other value, 1 and the unset 0 included, is stored as
        // "man".
        UserManager.putUserSex(if (sex==2)"woman" else "man")
    }
}
