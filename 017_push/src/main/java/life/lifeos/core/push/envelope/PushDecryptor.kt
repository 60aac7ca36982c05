package life.lifeos.core.push.envelope

import java.security.GeneralSecurityException
import java.security.PrivateKey
import java.security.PublicKey

import life.lifeos.core.contracts.PushDecryptedPayload
import life.lifeos.core.contracts.PushDecryptedSignal
import life.lifeos.core.contracts.PushEncryptedEnvelope
import life.lifeos.core.push.envelope.PushDecryptStage.Agreement
import life.lifeos.core.push.envelope.PushDecryptStage.Envelope
import life.lifeos.core.push.envelope.PushDecryptStage.Key
import life.lifeos.core.push.envelope.PushDecryptStage.Keystore
import life.lifeos.core.push.envelope.PushDecryptStage.Version
import life.lifeos.core.push.keys.PushDeviceKey
import life.lifeos.core.push.keys.PushKeyLookup
import life.lifeos.core.push.keys.PushKeyStore

/**
 * Decrypts a Web Push envelope (RFC 8291, aes128gcm) with the device key
 * held by the key store.
 */
class PushDecryptor(private val keys: PushKeyStore) {

    /** Decrypts to a payload. A refusal is thrown as [PushDecryptRefusal]. */
    fun decrypt(envelope: PushEncryptedEnvelope): PushDecryptedPayload =
        PushPayloadReader.read(openRecord(envelope))

    /** The same record, read as a bare Web Push signal. */
    fun decryptSignal(envelope: PushEncryptedEnvelope): PushDecryptedSignal =
        PushPayloadReader.readSignal(openRecord(envelope))

    /**
     * Envelope to PLAINTEXT, SHARED by the two readers. Version, capability key
     * and RFC 8291 decrypt are one step; what differs afterwards is only how the
     * body is read - so the refusal order is inherited, not reimplemented
     * twice.
     */
    internal fun openRecord(envelope: PushEncryptedEnvelope): ByteArray {
        // The version is checked first, so an unknown format never reaches decoding or the key
        // store.
        if (envelope.e != VERSION) throw PushDecryptRefusal(Version)
        val body = PushBase64Url.decode(envelope.p) ?: throw PushDecryptRefusal(Envelope)
        // The header is parsed before the key lookup, so a malformed body is refused without
        // touching the key store.
        val header = PushRecordHeader.parse(body)
        return PushRecord.content(open(header, deviceKey()))
    }

    /**
     * Unavailable refuses as Keystore, which is not stale. Absent and Lost refuse as Key, which is
     * stale.
     */
    private fun deviceKey(): PushDeviceKey = when (val found = keys.lookup()) {
        is PushKeyLookup.Ready -> found.key
        is PushKeyLookup.Unavailable -> throw PushDecryptRefusal(Keystore)
        PushKeyLookup.Absent, PushKeyLookup.Lost -> throw PushDecryptRefusal(Key)
    }

    private fun open(header: PushRecordHeader, key: PushDeviceKey): ByteArray {
        // A sender point that fails decoding refuses as Agreement, which marks the local key
        // stale.
        val senderPublic = PushP256.publicKey(header.senderKey)
            ?: throw PushDecryptRefusal(Agreement)

        // Stored key bytes that no longer parse as PKCS#8 refuse as Key.
        val receiverPrivate = try {
            PushP256.privateKey(key.privateKeyPkcs8)
        } catch (_: GeneralSecurityException) {
            throw PushDecryptRefusal(Key)
        }

        val sharedSecret = try {
            PushP256.agree(receiverPrivate, senderPublic)
        } catch (_: GeneralSecurityException) {
            throw PushDecryptRefusal(Agreement)
        }

        // The positions follow PushAgreement. The receiver key is our stored public point, and the
        // sender key is the header bytes as received.
        val agreement = PushAgreement(
            sharedSecret, key.authSecret, header.salt, key.publicKey, header.senderKey,
        )
        return PushRecord.open(PushKeySchedule.derive(agreement), header.sealed)
    }

    companion object {
        /** The only `e` value the phone accepts. Any other version refuses. */
        const val VERSION = "rfc8291-aes128gcm-v1"
    }
}
