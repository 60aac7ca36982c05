/*
 * Checks push intake against envelopes sealed in the test with the aes128gcm web push scheme.
 * PushIntake must open a sealed payload into a message, and broken envelopes must name the stage
 * that failed. Only a seal failure may mark the key stale, and plain legacy maps pass only when
 * accepted.
 */
package life.lifeos.core.push

import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.time.Instant
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.push.envelope.PushDecryptStage
import life.lifeos.core.push.envelope.PushDecryptor
import life.lifeos.core.push.keys.MemoryPushKeyStore
import life.lifeos.core.push.keys.PushDeviceKey
import life.lifeos.core.push.keys.PushKeyIssuer
import life.lifeos.core.push.keys.PushKeyOutcome

class PushRulesTest {
    private val logger = Logger("test", MemoryLogSink())
    private val payload =
        """{"roomId":"r1","reason":"message","silent":"0","title":"Ann","body":"Hi","collapseId":"c1","topicId":"7","occurredAt":"2024-01-02T03:04:05Z"}"""

    private fun issued(store: MemoryPushKeyStore): PushDeviceKey =
        (PushKeyIssuer(store, logger).current() as PushKeyOutcome.Available).key

    /** RFC 8291 sender side, written here from the RFC so the client's own derivation is checked against it. */
    private fun seal(key: PushDeviceKey, plaintext: ByteArray): String {
        val registration = key.registration()
        val receiver = Base64.getUrlDecoder().decode(registration.publicKey)
        val auth = Base64.getUrlDecoder().decode(registration.authSecret)
        val sender = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        // The receiver key is an uncompressed P-256 point: a prefix byte, then 32 bytes of X and
        // 32 of Y. The curve parameters are borrowed from the sender pair, which uses the same
        // curve.
        val point = ECPoint(BigInteger(1, receiver.copyOfRange(1, 33)), BigInteger(1, receiver.copyOfRange(33, 65)))
        val receiverKey = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, (sender.public as ECPublicKey).params))
        val secret = KeyAgreement.getInstance("ECDH").run { init(sender.private); doPhase(receiverKey, true); generateSecret() }
        // BigInteger.toByteArray can add a leading sign byte or come out shorter than 32 bytes.
        // This keeps the last 32 bytes and pads with zeros in front, so a 31-byte X gets one zero
        // byte.
        fun fixed(value: BigInteger) = value.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
        val w = (sender.public as ECPublicKey).w
        val senderPoint = byteArrayOf(4) + fixed(w.affineX) + fixed(w.affineY)
        // HMAC-SHA256 over the joined inputs, used for both HKDF steps. Extract is hmac(salt,
        // ikm), and a single-block expand is hmac(prk, info, 0x01) cut to length.
        fun hmac(k: ByteArray, vararg data: ByteArray) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(k, "HmacSHA256")); data.forEach(::update); doFinal() }
        val salt = ByteArray(16) { it.toByte() }
        // Mixes the ECDH secret with the auth secret, bound to both public keys in
        // receiver-then-sender order.
        val ikm = hmac(hmac(auth, secret), "WebPush: info\u0000".toByteArray() + receiver + senderPoint, byteArrayOf(1))
        val prk = hmac(salt, ikm)
        val contentKey = hmac(prk, "Content-Encoding: aes128gcm\u0000".toByteArray(), byteArrayOf(1)).copyOf(16)
        val nonce = hmac(prk, "Content-Encoding: nonce\u0000".toByteArray(), byteArrayOf(1)).copyOf(12)
        val sealed = Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(contentKey, "AES"), GCMParameterSpec(128, nonce))
            // The trailing 2 is the delimiter the scheme places after the plaintext of the last
            // record.
            doFinal(plaintext + 2.toByte())
        }
        // The header is the 16-byte salt, a 4-byte record size of 4096, a key id length of 65, and
        // the sender point as key id. The ciphertext and tag follow it.
        val body = salt + ByteBuffer.allocate(4).putInt(4096).array() + byteArrayOf(65) + senderPoint + sealed
        return Base64.getUrlEncoder().withoutPadding().encodeToString(body)
    }

    @Test
    fun sealedEnvelopeOpensToTheMessageItCarries() {
        val store = MemoryPushKeyStore()
        val envelope = mapOf("e" to PushDecryptor.VERSION, "p" to seal(issued(store), payload.toByteArray()))
        val message = (PushIntake(store, logger, legacyFormAccepted = false).receive(envelope) as PushArrival.Ready).message
        assertEquals(listOf("r1", "Ann", "Hi", "c1"), listOf(message.roomId, message.title, message.body, message.collapseId))
        // String fields are converted: silent "0" becomes false, topicId "7" becomes 7, and
        // occurredAt becomes an Instant.
        assertFalse(message.silent)
        assertEquals(7L, message.topicId)
        assertEquals(Instant.parse("2024-01-02T03:04:05Z"), message.sentAt)
    }

    @Test
    fun refusedEnvelopesNameTheirStageAndOnlyKeyFaultsMarkTheKeyStale() {
        val store = MemoryPushKeyStore()
        val intake = PushIntake(store, logger, legacyFormAccepted = false)
        val sealed = seal(issued(store), payload.toByteArray())
        // A version other than PushDecryptor.VERSION fails at the Version stage.
        assertEquals(PushArrival.Undecryptable(PushDecryptStage.Version), intake.receive(mapOf("e" to "v0", "p" to sealed)))
        // "AAAA" decodes to three bytes, too short to be an envelope, and it doesn't mark the key
        // stale.
        assertEquals(PushArrival.Undecryptable(PushDecryptStage.Envelope), intake.receive(mapOf("e" to PushDecryptor.VERSION, "p" to "AAAA")))
        assertFalse(store.isStale())
        val foreign = seal(issued(MemoryPushKeyStore()), payload.toByteArray())
        // A body sealed for another key can't be opened, so it fails at the Seal stage. Only this
        // case marks the stored key stale.
        assertEquals(PushArrival.Undecryptable(PushDecryptStage.Seal), intake.receive(mapOf("e" to PushDecryptor.VERSION, "p" to foreign)))
        assertTrue(store.isStale())
        val keyless = PushIntake(MemoryPushKeyStore(), logger, legacyFormAccepted = false)
        assertEquals(PushArrival.Undecryptable(PushDecryptStage.Key), keyless.receive(mapOf("e" to PushDecryptor.VERSION, "p" to sealed)))
    }

    @Test
    fun legacyMapsAreRefusedUnlessAcceptedAndThenNeedEveryRequiredField() {
        val store = MemoryPushKeyStore()
        val legacy = mapOf("roomId" to "r1", "reason" to "message", "silent" to "1")
        assertEquals(PushArrival.LegacyRefused, PushIntake(store, logger, legacyFormAccepted = false).receive(legacy))
        val accepting = PushIntake(store, logger, legacyFormAccepted = true)
        // Once legacy maps are accepted, a map missing required fields names one of them, here
        // title.
        assertEquals(PushArrival.Unusable("title"), accepting.receive(legacy))
        val full = legacy + mapOf("title" to "Ann", "body" to "Hi", "collapseId" to "c1")
        // A legacy silent value of "1" reads as true.
        assertTrue((accepting.receive(full) as PushArrival.Ready).message.silent)
    }
}
