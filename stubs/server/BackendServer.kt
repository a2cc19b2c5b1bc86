/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server of the project's own on
 * 127.0.0.1, answering the POST paths of utils/network/Api.kt (form-encoded and multipart) with JSON in the
 * shape of the bean each Api method returns: status 1 and msg on success, another status and the reason
 * otherwise. Its state lives in memory, seeded from the seed-*.json files beside it, and every answer is
 * computed from that state and the request. The "token" header names the user.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Cipher

/** A request the server refuses: it answers [status] and the reason. */
class Refused(message: String, val status: Int = 0) : Exception(message)

/** One uploaded file of a multipart request. */
class Upload(val fileName: String, val bytes: ByteArray)

/** One request as the routes see it. */
class Call(val params: Map<String, String>, val files: Map<String, Upload>, private val token: String, val server: BackendServer) {
    fun param(name: String): String = params[name] ?: throw Refused("缺少参数 $name")

    fun intParam(name: String): Int = param(name).toIntOrNull() ?: throw Refused("参数 $name 有误")

    /** The parent whose token came with the request; none refuses the call with the no-login message. */
    val parent: Parent get() = server.state.accounts.parents.firstOrNull { token.isNotEmpty() && it.token == token } ?: throw Refused(BackendServer.NO_LOGIN, -1)

    /** Refuses a request whose sign does not match its other parameters (see utils/RSAUtils.encryptFromMap). */
    fun checkSign() {
        val expected = BackendServer.md5(params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })
        if (runCatching { server.decrypt(param("sign")) }.getOrNull() != expected) throw Refused("签名错误")
    }
}

/** The whole in-memory state, built anew from the seed files by [BackendServer.reset]. */
class State {
    val accounts = Accounts(BackendServer.seed("account"))
    val home = HomeState(BackendServer.seed("home"))
    val up = UpState(BackendServer.seed("up"))
    val shop = ShopState(BackendServer.seed("shop"))
    val mine = MineState(BackendServer.seed("mine"))
}

class BackendServer(port: Int = 0) {
    companion object {
        /** The backend's message for a request that needs a logged-in user and has none (R.string.no_login). */
        const val NO_LOGIN = "请先登录"

        private val gson = Gson()

        fun seed(name: String): JsonElement =
            JsonParser.parseString(BackendServer::class.java.getResource("/server/seed-$name.json")!!.readText())

        fun <T> seed(name: String, type: Class<T>): T = gson.fromJson(seed(name), type)

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        fun ok(msg: String, data: Any? = null) = mapOf("status" to 1, "msg" to msg, "data" to data)
    }

    private val routes: Map<String, (Call) -> Any?> =
        AccountRoutes.routes + HomeRoutes.routes + UpRoutes.routes + ShopRoutes.routes + MineRoutes.routes

    @Volatile
    var state = State()
        private set

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        executor = Executors.newFixedThreadPool(4)
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    private val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(
        BackendServer::class.java.getResource("/server/rsa_private_key.pem")!!.readText().lines().filter { !it.startsWith("-----") }.joinToString(""))))

    fun decrypt(base64: String): String =
        String(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }.doFinal(Base64.getDecoder().decode(base64)))

    /** Starts again from the seed files. */
    fun reset() {
        state = State()
    }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        val route = routes[exchange.requestURI.path]
        val body = exchange.requestBody.readBytes()
        val files = mutableMapOf<String, Upload>()
        val params = parse(exchange.requestHeaders.getFirst("Content-Type") ?: "", body, files)
        val reply = if (route == null) {
            mapOf("status" to 0, "msg" to "接口不存在 ${exchange.requestURI.path}")
        } else try {
            synchronized(this) { route(Call(params, files, exchange.requestHeaders.getFirst("token") ?: "", this)) }
        } catch (refused: Refused) {
            mapOf("status" to refused.status, "msg" to refused.message)
        }
        val json = reply as? ByteArray ?: gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (route == null) 404 else 200, json.size.toLong())
        exchange.responseBody.write(json)
    }

    private fun parse(contentType: String, body: ByteArray, files: MutableMap<String, Upload>): Map<String, String> {
        if (!contentType.startsWith("multipart/")) {
            return String(body).split("&").filter { it.contains("=") }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
        }
        val params = mutableMapOf<String, String>()
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        String(body, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) {
                files[name] = Upload(fileName, content.toByteArray(Charsets.ISO_8859_1))
            } else {
                params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }
        return params
    }
}
