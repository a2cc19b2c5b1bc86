package com.bellavan.zhimeinurseries.utils

import android.content.Context
import android.util.Base64

import com.bellavan.zhimeinurseries.MyApp

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA with the app's public key, read once from assets/rsa_public_key.pem (X.509 PEM). The server
 * holds the private key.
 */
class RSAUtils private constructor() {
    companion object {
        private const val KEY_FILE = "rsa_public_key.pem"
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
        private val sInstance = RSAUtils()

        fun getInstance(): RSAUtils = sInstance
    }

    private var publicKey: PublicKey? = null

    /**
     * Encrypts the UTF-8 bytes of [text] (at most 117 bytes with a 1024-bit key) and returns the
     * result in Base64 without line breaks.
     */
    fun encryptByPublic(context: Context, text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * The request's sign value. The entries are sorted by key and joined as "k1=v1&k2=v2"; the
     * lowercase hex MD5 of that text (UTF-8) is encrypted with encryptByPublic. The server decrypts
     * the sign and compares it with the MD5 it computes the same way from the other parameters.
     */
    fun encryptFromMap(map: Map<String, String>): String {
        val text = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val hex = md5.joinToString("") { String.format("%02x", it) }
        return encryptByPublic(MyApp.instance, hex)
    }

    private fun getPublicKey(context: Context): PublicKey {
        publicKey?.let { return it }
        val pem = context.assets.open(KEY_FILE).bufferedReader().use { it.readText() }
        val body = pem.lines().filter { it.isNotBlank() && !it.startsWith("-----") }.joinToString("")
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)))
        publicKey = key
        return key
    }
}
