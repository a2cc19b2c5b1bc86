/*
 * Loads the signed-in user's profile, shows it in editable fields, and lets the user change sex,
 * relation, birthday and avatar through dialogs, a date picker and an image picker. begin()
 * fetches the profile and keeps two copies: mPageData stays as the server baseline and fills the
 * views, while mModifyData is the working copy that every picker writes into. submit() copies the
 * text fields into mModifyData, compares it with mPageData and validates it. It then signs the
 * parameters and posts them, with an optional avatar, as a multipart request. Every picker and
 * submit() do nothing until the profile has arrived.
 */
package com.bellavan.zhimeinurseries.page.tab.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bellavan.datepicker.CustomDatePicker
import com.bellavan.datepicker.DateFormatUtils
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.event.EventBean
import com.bellavan.zhimeinurseries.bean.response.MyInfoResponse
import com.bellavan.zhimeinurseries.custom_view.dialog.SelectRelationDialog
import com.bellavan.zhimeinurseries.custom_view.dialog.SelectSexDialog
import com.bellavan.zhimeinurseries.page.base.BaseNetworkActivity
import com.bellavan.zhimeinurseries.utils.AppToast
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.checkLogin
import com.bellavan.zhimeinurseries.utils.openSelectPicPage
import com.bellavan.zhimeinurseries.utils.resToString
import com.bellavan.zhimeinurseries.utils.sendEvent
import com.bellavan.zhimeinurseries.utils.network.RetrofitUtils
import com.zhihu.matisse.Matisse
import java.io.File
import kotlinx.android.synthetic.main.act_mine_info.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 修改个人信息
 */
class UserInfoActivity : BaseNetworkActivity(), CustomDatePicker.Callback {

    override val layoutId: Int
        get() = R.layout.act_mine_info

    override val title: String = resToString(R.string.my_info)

    /**
     * Built lazily on the first birthday click, so the selectable range runs from 1990-01-01 to
     * the moment of that first click, not to when the activity opened. The second argument is this
     * activity as the callback, which receives the result in onTimeSelected.
     */
    private val mDatePicker by lazy {
        CustomDatePicker(
            this,
            this,
            DateFormatUtils.str2Long("1990-01-01", false),
            System.currentTimeMillis()
        ).apply {
            setCanShowAnim(false)
            setCanShowPreciseTime(false)
            setCancelable(false)
            setScrollLoop(false)
        }
    }

    /**
     * Server baseline, assigned only in the getUserInfo response; submit() checks isInitialized
     * because the field stays unset until that response arrives.
     */
    private lateinit var mPageData: MyInfoResponse
    /**
     * Working copy that pickers and submit() edit; null until the profile loads, which is why each
     * picker checks it first.
     */
    private var mModifyData: MyInfoResponse? = null
    /**
     * Local file path of a newly chosen avatar; when non-null, submit() uploads it and treats it
     * as a change even if no other field differs.
     */
    private var mHeadImgPath: String? = null

    override fun begin() {

        // If the login check fails, nothing is requested, so mModifyData stays null and every
        // click handler quietly does nothing.
        if (!checkLogin(this)) {
            return
        }

        val timestamp = timestampPair()
        // The signature covers only the timestamp pair, and both pairs are sent to getUserInfo.
        val sign = signPair(mapOf(timestamp))

        requestDataApi(
            "getUserInfo",
            arrayOf(timestamp, sign),
            response = { info: MyInfoResponse? ->
                if (info != null) {
                    mPageData = info
                    // A separate instance is built field by field so that later edits to
                    // mModifyData leave mPageData untouched as the baseline for hasChanged in
                    // submit().
                    mModifyData = MyInfoResponse(
                        address = info.address,
                        birth = info.birth,
                        head_img = info.head_img,
                        nickname = info.nickname,
                        parent_name = info.parent_name,
                        parent_relation = info.parent_relation,
                        school_id = info.school_id,
                        sex = info.sex,
                        telephone = info.telephone
                    )
                    // Views are filled from mPageData; mModifyData holds the same values at this
                    // point.
                    setBaseInfo()
                }
            }
        )
    }

    /**
     * onViewClicked dispatches on the ids of exactly these views; a view left out of this list
     * gets no click handling.
     */
    override fun setViewListener(): List<View> {
        return listOf(

            ivUserInfo_headImg, // 强行点击区域
            tvUserInfo_childSex, // 强行点击区域
            ivUserInfo_childSex,
            tvUserInfo_childBirthday, // 强行点击区域
            ivUserInfo_childBirthday,
            tvUserInfo_family, // 强行点击区域
            ivUserInfo_family,
            tvUserInfo_modify //提交修改
        )
    }

    override fun onViewClicked(viewId: Int) {
        when (viewId) {

            // 选择性别
            R.id.tvUserInfo_childSex, R.id.ivUserInfo_childSex -> {
                selectSex()
            }

            // 选择关系
            R.id.tvUserInfo_family, R.id.ivUserInfo_family -> {
                selectRelation()
            }

            // 修改头像
            R.id.ivUserInfo_headImg -> {
                selectHeadImg()
            }

            // 选择日期
            R.id.tvUserInfo_childBirthday, R.id.ivUserInfo_childBirthday -> {
                getLogger().d("onViewClicked : ivUserInfo_childBirthday")
                // show() takes the current birth string from the working copy, so a click before
                // the profile loads is ignored.
                if (mModifyData != null) {
                    getLogger().d("onViewClicked : ivUserInfo_childBirthday show")
                    mDatePicker.show(mModifyData!!.birth)
                }
            }

            // 提交修改
            R.id.tvUserInfo_modify -> {
                submit()
            }
        }
    }

    private fun setBaseInfo() {
        mPageData.run {
            GlideUtils.radius(this.head_img, 18, ivUserInfo_headImg, load = true)
            etUserInfo_childName.setText(this.nickname)
            tvUserInfo_childSex.text = this.getSexStr()
            tvUserInfo_childBirthday.text = this.birth
            tvUserInfo_family.text = this.getParentRelationStr()
            etUserInfo_parentName.setText(this.parent_name)
            etUserInfo_contactWay.setText(this.telephone)
            etUserInfo_homeAddress.setText(this.address)
        }
    }

    /**
     * 选择性别
     */
    private fun selectSex() {
        if (mModifyData != null) {
            SelectSexDialog {
                // The dialog returns the chosen value, which is stored in the working copy; the
                // label is then redrawn from that copy so the text matches what will be submitted.
                mModifyData!!.sex = it
                tvUserInfo_childSex.text = mModifyData!!.getSexStr()
            }.show(supportFragmentManager)
        }
    }

    /**
     * 选择关系
     */
    private fun selectRelation() {
        if (mModifyData != null) {
            SelectRelationDialog {
                // The relation arrives from the dialog as a non-string value and is stored as its
                // string form, the same type parent_relation is submitted as.
                mModifyData!!.parent_relation = it.toString()
                tvUserInfo_family.text = mModifyData!!.getParentRelationStr()
            }.show(supportFragmentManager)
        }
    }

    /**
     * 选择日期
     */
    override fun onTimeSelected(timestamp: Long) {
        // The date is stored in the same string format the picker's show() reads, so reopening the
        // picker starts at the last chosen date. The !! holds because the picker only opens after
        // mModifyData was checked.
        mModifyData!!.birth = DateFormatUtils.long2Str(timestamp, false)
        tvUserInfo_childBirthday.text = mModifyData!!.birth
    }

    /**
     * 选择头像
     */
    private fun selectHeadImg() = if (mModifyData != null) {
        // The else branch returns Unit so this expression body has a consistent result when the
        // profile is not loaded yet.
        openSelectPicPage()
    } else Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 头像更换
            C.Code.REQUEST_SELECT_PHOTO -> {
                // A cancelled pick keeps any earlier mHeadImgPath, so a previously chosen avatar
                // is still uploaded.
                if (resultCode == Activity.RESULT_OK) {
                    val uris = Matisse.obtainResult(data)
                    val paths = Matisse.obtainPathResult(data)
                    // Only the first selection is used: its file path is kept for upload and its
                    // uri is used for the rounded preview.
                    if (uris.isNotEmpty()) {
                        mHeadImgPath = paths[0]
                        getLogger().d("uri : ${uris[0]}  | mHeadImgPath : $mHeadImgPath")
                        GlideUtils.radius(
                            uris[0],
                            18,
                            ivUserInfo_headImg,
                            load = true
                        )
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * 提交个人信息
     */
    private fun submit() {
        // Submitting before the profile loads does nothing and shows no message.
        if (this::mPageData.isInitialized) {

            // Text fields are not tracked while the user types, so their current contents are
            // copied into the working copy here, before the change check and validation read them.
            mModifyData!!.run {
                this.nickname = etUserInfo_childName.text.toString()
                this.parent_name = etUserInfo_parentName.text.toString()
                this.telephone = etUserInfo_contactWay.text.toString()
                this.address = etUserInfo_homeAddress.text.toString()
            }

            // 校验

            // 没有改变
            if (!mPageData.hasChanged(mModifyData!!) && mHeadImgPath == null) {
                AppToast.toast(resToString(R.string.user_info_is_not_changed))
                return
            }

            // 小宝宝姓名
            if (mModifyData!!.nickname.isNullOrBlank()) {
                AppToast.toast(resToString(R.string.please_input_baby_name))
                return
            }

            // 性别
            if (tvUserInfo_childSex.text.isBlank()) {
                AppToast.toast(resToString(R.string.please_select_sex))
                return
            }

            // 关系
            if (tvUserInfo_family.text.isBlank()) {
                AppToast.toast(resToString(R.string.please_select_relation))
                return
            }

            // 家长姓名
            if (mModifyData!!.parent_name.isNullOrBlank()) {
                AppToast.toast(resToString(R.string.please_input_parent_name))
                return
            }

            // 手机号
            if (mModifyData!!.telephone.isNullOrBlank()) {
                AppToast.toast(resToString(R.string.please_input_contact_info))
                return
            }

            // 家庭住址
            if (mModifyData!!.address.isNullOrBlank()) {
                AppToast.toast(resToString(R.string.please_input_address))
                return
            }

            if (mModifyData != null) {

                // The loading indicator is dismissed in both the success and the failure callback
                // of modifyInfo.
                showLoading()

                val timestamp: Pair<String, String> = timestampPair()
                val nickname: Pair<String, String> = Pair("nickname", mModifyData!!.nickname)
                val sex: Pair<String, String> = Pair("sex", mModifyData!!.sex.toString())
                val birth: Pair<String, String> = Pair("birth", mModifyData!!.birth)
                val parentName: Pair<String, String> =
                    Pair("parent_name", mModifyData!!.parent_name)
                val parentRelation: Pair<String, String> =
                    Pair("parent_relation", mModifyData!!.parent_relation)
                val telephone: Pair<String, String> = Pair("telephone", mModifyData!!.telephone)
                val address: Pair<String, String> = Pair("address", mModifyData!!.address)
                val pairs = hashMapOf(
                    timestamp,
                    nickname,
                    sex,
                    birth,
                    parentName,
                    parentRelation,
                    telephone,
                    address,
                )
                // The signature covers the timestamp and the seven profile fields but not the
                // avatar file.
                val sign: Pair<String, String> = signPair(pairs)
                pairs[sign.first] = sign.second

                var headImgPart: MultipartBody.Part? = null

                // The avatar part is built only when a new picture was chosen; otherwise null is
                // passed as head_img. The media type is always image/png, whatever the file's
                // format.
                if (mHeadImgPath != null) {
                    val headImgFile = File(mHeadImgPath!!)
                    val headImgRequestBody =
                        RequestBody.create(
                            "image/png".toMediaTypeOrNull(),
                            headImgFile
                        )
                    headImgPart =
                        MultipartBody.Part.createFormData(
                            "head_img",
                            headImgFile.name,
                            headImgRequestBody
                        )
                }

                // The values sent are the same strings that went into the signature, so the
                // request matches what was signed.
                modifyInfo(
                    timestamp = timestamp.second,
                    sign = sign.second,
                    nickname = nickname.second,
                    sex = sex.second,
                    birth = birth.second,
                    parentName = parentName.second,
                    parentRelation = parentRelation.second,
                    telephone = telephone.second,
                    address = address.second,
                    headImgPart = headImgPart
                )
            }
        }
    }

    /**
     * Each string is wrapped as a request body for the multipart call. On success the server's
     * message, or an empty string, is shown, an "update_user_info" event is posted and the page
     * closes. On failure only the loading indicator is removed, so the user's edits stay on
     * screen.
     */
    private fun modifyInfo(
        timestamp: String,
        sign: String,
        nickname: String,
        sex: String,
        birth: String,
        parentName: String,
        parentRelation: String,
        telephone: String,
        address: String,
        headImgPart: MultipartBody.Part?,
    ) {
        RetrofitUtils.execute(
            with(RetrofitUtils.getApiWithoutCallAdapter()) {
                // C.run brings toRequestBody into scope for the argument list below.
                C.run {
                    modifyUserInfo(
                        timestamp = toRequestBody(timestamp),
                        sign = toRequestBody(sign),
                        nickname = toRequestBody(nickname),
                        sex = toRequestBody(sex),
                        birth = toRequestBody(birth),
                        parent_name = toRequestBody(parentName),
                        parent_relation = toRequestBody(parentRelation),
                        telephone = toRequestBody(telephone),
                        address = toRequestBody(address),
                        head_img = headImgPart
                    )
                }
            },
            onSuccess = {
                getLogger().d("onSuccess")
                AppToast.toast(it ?: "")
                EventBean("update_user_info").sendEvent()
                dismissLoading()
                finish()
            },
            onFail = {
                getLogger().d("onFail")
                dismissLoading()
            }
        )
    }
}
