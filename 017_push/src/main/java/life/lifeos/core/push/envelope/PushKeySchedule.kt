package life.lifeos.core.push.envelope

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The RFC 8291 derivation, to the octet.
 *
 * Every `info` string below ends in a single NUL byte; none carries a length
 * prefix. The wrong `info` yields wrong keys with no tag to reject them, so
 * this is the one place octet-exactness is not a preference.
 *
 * The IKM step is a single-block expand (L = 32 = SHA-256 output), because RFC
 * 8291 truncates the one block instead of looping. The record content key and
 * nonce are the generic RFC 5869 expand with their own `info` octets.
 */
internal object PushKeySchedule {
    private const val MAC = "HmacSHA256"

    private const val IKM_BYTES = 32
    private const val CONTENT_KEY_BYTES = 16
    private const val NONCE_BYTES = 12

    private val authInfo = "WebPush: info\u0000".toByteArray(Charsets.US_ASCII)
    private val contentKeyInfo = "Content-Encoding: aes128gcm\u0000".toByteArray(Charsets.US_ASCII)
    private val nonceInfo = "Content-Encoding: nonce\u0000".toByteArray(Charsets.US_ASCII)

    fun derive(agreement: PushAgreement): PushDerivation {
        // The auth secret is the HMAC key (salt) and the ECDH secret is the message. Swapping them
        // still yields 32 bytes, just the wrong ones.
        val prkKey = extract(salt = agreement.authSecret, input = agreement.secret)

        // The receiver's point comes before the sender's. Each is 65 bytes, so keyInfo is 14 + 65
        // + 65 = 144 bytes.
        val keyInfo = authInfo + agreement.receiverKey + agreement.senderKey
        val ikm = expand(prk = prkKey, info = keyInfo, length = IKM_BYTES)

        // The salt is the per-message value from the record header, so each record gets its own
        // PRK.
        val prk = extract(salt = agreement.salt, input = ikm)
        val contentKey = expand(prk, contentKeyInfo, CONTENT_KEY_BYTES)
        val nonce = expand(prk, nonceInfo, NONCE_BYTES)

        return PushDerivation(prkKey, ikm, prk, contentKey, nonce)
    }

    private fun extract(salt: ByteArray, input: ByteArray): ByteArray =
        mac(salt).doFinal(input)

    /** Single-block HKDF-Expand: `T(1) = HMAC(PRK, info || 0x01)`. */
    private fun expand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        val mac = mac(prk)
        mac.update(info)
        mac.update(0x01.toByte())
        // One HMAC block is 32 bytes. copyOf keeps 16 for the key or 12 for the nonce, but it
        // would zero-pad any length above 32.
        return mac.doFinal().copyOf(length)
    }

    private fun mac(key: ByteArray): Mac = Mac.getInstance(MAC).apply {
        init(SecretKeySpec(key, MAC))
    }
}
