/*
 * Part of the backend stand-in (see BackendServer.kt): the parents, their SMS codes and the account paths
 * (getVerifyCode, login).
 */
package server

import kotlin.random.Random

/** A parent account, as the mine and login beans read it. */
class Parent(
    var telephone: String = "",
    var token: String = "",
    var nickname: String = "",
    var head_img: String = "",
    var sex: Int = 0,
    var birth: String = "",
    var parent_name: String = "",
    var parent_relation: String = "",
    var address: String = "",
    var school_id: String = "",
    var school_name: String = "",
    /** The contact number of the profile; empty means the login number. */
    var contact: String = ""
)

class Accounts(seed: com.google.gson.JsonElement) {
    private val data = com.google.gson.Gson().fromJson(seed, Seed::class.java)
    val parents: MutableList<Parent> = data.parents.toMutableList()
    val smsCodes = mutableMapOf<String, String>()

    /** Where a parent who logs in for the first time belongs. */
    val defaultSchool: Parent get() = data.default_school

    private class Seed(val parents: List<Parent>, val default_school: Parent)
}

object AccountRoutes {
    val routes: Map<String, (Call) -> Any?> = mapOf(
        // sms_key is the public-key encryption of "zhimei1" + telephone; a 6-digit code is issued for that number.
        "/api/parent_send_message" to { call ->
            val telephone = call.param("telephone")
            if (runCatching { call.server.decrypt(call.param("sms_key")) }.getOrNull() != "zhimei1$telephone") {
                throw Refused("短信校验失败")
            }
            call.server.state.accounts.smsCodes[telephone] = "%06d".format(Random.nextInt(1_000_000))
            BackendServer.ok("验证码已发送至$telephone")
        },
        // The right code logs in the parent of that number, who is created on the first login.
        "/api/parent_login_register" to { call ->
            val telephone = call.param("telephone")
            val accounts = call.server.state.accounts
            if (accounts.smsCodes[telephone] == null || accounts.smsCodes[telephone] != call.param("sms_code")) {
                throw Refused("验证码错误")
            }
            accounts.smsCodes.remove(telephone)
            val parent = accounts.parents.firstOrNull { it.telephone == telephone } ?: Parent(
                telephone = telephone, nickname = "家长" + telephone.takeLast(4),
                school_id = accounts.defaultSchool.school_id, school_name = accounts.defaultSchool.school_name
            ).also { accounts.parents.add(it) }
            parent.token = java.util.UUID.randomUUID().toString()
            BackendServer.ok("登录成功", mapOf(
                "token" to parent.token, "telephone" to parent.telephone, "nickname" to parent.nickname,
                "head_img" to parent.head_img, "school_id" to parent.school_id, "school_name" to parent.school_name,
                "sex" to parent.sex
            ))
        }
    )
}
