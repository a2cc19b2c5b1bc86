/*
 * Persists the signed-in user's token, profile, school choices and agreement flag in the MMKV
 * store "shared_zm_user", one key per field. Every setter and getter goes through one cached
 * instance. Setters write straight through, and getters supply a default when a key is missing.
 * Login state is derived from whether a non-blank telephone is stored.
 */
package com.bellavan.zhimeinurseries.utils.mmkv

import com.tencent.mmkv.MMKV

object UserManager : IMMKV {

    const val USER_TOKEN = "token"  //Token
    const val USER_TELEPHONE = "telephone"  //用户电话号
    const val USER_SEX = "sex"  //用户性别
    const val USER_NICK_NAME = "nickname"  //用户昵称
    const val USER_HEAD_IMG = "head_img"  //用户头像链接
    const val USER_SCHOOL_ID = "school_id"  //用户真实学校ID
    const val USER_SELECT_SCHOOL_ID = "user_select_school_id"  //用户选择的学校ID
    const val USER_SCHOOL_NAME = "school_name"  //学校名称
    const val USER_SURE_PROTOCOL = "user_protocol"  //是否同意用户须知与协议

    /**
     * Opened on the first getInstance call and reused after that.
     */
    private var mmkv: MMKV? = null

    /**
     * 判断是否登录
     */
    fun isLogin(): Boolean = !getUserTelephone().isNullOrBlank()

    override fun getInstance(): MMKV? {
        if (mmkv == null) {
            mmkv = MMKV.mmkvWithID("shared_zm_user")
        }
        return mmkv
    }

    /**
     * 存储用户Token
     */
    fun putUserToken(token: String) {
        // getUserToken returns an empty string when no token has been stored.
        getInstance()?.encode(USER_TOKEN, token)
    }

    /**
     * 获取用户Token
     */
    fun getUserToken(): String = getInstance()?.decodeString(USER_TOKEN, "") ?: ""



    /**
     * 保存用户电话号
     */
    fun putUserTelephone(telephone: String) {
        // isLogin depends only on this value, so storing a blank string counts as logged out.
        getInstance()?.encode(USER_TELEPHONE, telephone)
    }

    /**
     * 获取用户电话号
     */
    fun getUserTelephone(): String? = getInstance()?.decodeString(USER_TELEPHONE, "")

    /**
     * 保存用户性别
     */
    fun putUserSex(sex: String) {
        // getUserSex returns "man" when nothing has been stored.
        getInstance()?.encode(USER_SEX, sex)
    }

    /**
     * 获取用户性别
     */
    fun getUserSex(): String? = getInstance()?.decodeString(USER_SEX, "man")

    /**
     * 保存用户昵称
     */
    fun putUserNickName(nickName: String) {
        getInstance()?.encode(USER_NICK_NAME, nickName)
    }

    /**
     * 获取用户昵称
     */
    fun getUserNickName(): String? = getInstance()?.decodeString(USER_NICK_NAME, "")

    /**
     * 保存用户头像
     */
    fun putUserHeadImg(headImg: String) {
        getInstance()?.encode(USER_HEAD_IMG, headImg)
    }

    /**
     * 获取用户头像
     */
    fun getUserHeadImg(): String? = getInstance()?.decodeString(USER_HEAD_IMG, "")

    /**
     * 保存用户真实学校ID
     */
    fun putUserSchoolId(schoolId: String) {
        // getUserSchoolId returns "0" when unset and is the fallback for the selected school ID.
        getInstance()?.encode(USER_SCHOOL_ID, schoolId)
    }

    /**
     * 获取用户真实学校ID
     */
    fun getUserSchoolId(): String = getInstance()?.decodeString(USER_SCHOOL_ID, "0") ?: "0"

    /**
     * 保存用户学校名称
     */
    fun putUserSchoolName(schoolName: String) {
        getInstance()?.encode(USER_SCHOOL_NAME, schoolName)
    }

    /**
     * 获取用户学校名称
     */
    fun getUserSchoolName(): String = getInstance()?.decodeString(USER_SCHOOL_NAME, "") ?: ""

    /**
     * 用户是否同意协议
     */
    fun putUserProtocol(userProtocol: Boolean) {
        // getUserProtocol returns false when unset and null only when no instance is available.
        getInstance()?.encode(USER_SURE_PROTOCOL, userProtocol)
    }

    /**
     * 获取用户同意协议
     */
    fun getUserProtocol(): Boolean? = getInstance()?.decodeBool(USER_SURE_PROTOCOL, false)


    /**
     * 清除所有数据
     */
    fun clear() {
        // Clears every key in "shared_zm_user", including the location values written by
        // LocationManager.
        getInstance()?.clearAll()
    }

    /**
     * 存储用户选择学校ID
     */
    fun putUserSelectSchoolId(schoolId: String) {
        // The getter falls back to the real school ID, then to "0". With nothing selected and
        // school_id "12" it returns "12".
        getInstance()?.encode(USER_SELECT_SCHOOL_ID, schoolId)
    }

    /**
     * 获取用户选择学校ID
     */
    fun getUserSelectSchoolId(): String = getInstance()?.decodeString(USER_SELECT_SCHOOL_ID, getUserSchoolId()) ?: "0"

}
