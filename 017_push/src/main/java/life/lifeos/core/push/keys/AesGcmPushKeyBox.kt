package life.lifeos.core.push.keys

import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.ProviderException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-GCM under a wrapping key from [PushWrappingKeys], with the IV prepended:
 * `12-byte IV || ciphertext || 16-byte tag`.
 */
internal class AesGcmPushKeyBox(
    private val wrapping: PushWrappingKeys,
) : PushKeyBox {
    override fun seal(plain: ByteArray): ByteArray = guarded {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, sealingKey())
        // No `GCMParameterSpec` was given, so this is the IV the provider
        // generated for this call.
        val iv = cipher.iv
        val sealed = cipher.doFinal(plain)
        // The layout is IV || ciphertext || tag. [open] reads the first 12 bytes as the IV, so
        // this relies on the provider generating a 12-byte GCM IV.
        iv + sealed
    }

    override fun open(sealed: ByteArray): ByteArray {
        // A real frame is an IV, at least one ciphertext byte, and a 16-byte
        // tag — anything shorter is refused as a lost frame rather than
        // allowed through to fail as a bad tag.
        if (sealed.size <= IV_BYTES + TAG_BYTES) throw PushKeyBoxFailure(lost = true, reason = "sealed_too_short")
        return guarded {
            // Unlike sealing, opening never creates a key. Without one, the blob cannot be opened
            // and is marked lost.
            val key = wrapping.existing() ?: throw PushKeyBoxFailure(lost = true, reason = "wrapping_key_missing")
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                key,
                GCMParameterSpec(TAG_BITS, sealed, 0, IV_BYTES),
            )
            // The ciphertext and tag follow the IV. doFinal verifies the tag before returning
            // anything.
            cipher.doFinal(sealed, IV_BYTES, sealed.size - IV_BYTES)
        }
    }

    // Only a lost wrapping key is healed in place by discarding and
    // re-creating it; any other failure from [PushWrappingKeys.existing]
    // re-throws and aborts the seal.
    @Throws(PushKeyBoxFailure::class)
    private fun sealingKey(): SecretKey = try {
        wrapping.existing()
    } catch (failure: PushKeyBoxFailure) {
        if (!failure.lost) throw failure
        // Discarding comes before creating. Blobs sealed under the old key can no longer be opened
        // and will fail as lost.
        wrapping.discard()
        null
    } ?: wrapping.create()

    // Maps cryptographic failures to [PushKeyBoxFailure]: key and ciphertext
    // failures mark the blob as lost, other security or provider failures as
    // retryable.
    private fun <T> guarded(block: () -> T): T {
        return try {
            block()
        } catch (failure: PushKeyBoxFailure) {
            throw failure
        } catch (failure: InvalidKeyException) {
            // These three subclasses of GeneralSecurityException must stay above its catch, or
            // they would be reported as retryable.
            throw PushKeyBoxFailure(lost = true, reason = failure.javaClass.simpleName)
        } catch (failure: BadPaddingException) {
            throw PushKeyBoxFailure(lost = true, reason = failure.javaClass.simpleName)
        } catch (failure: IllegalBlockSizeException) {
            throw PushKeyBoxFailure(lost = true, reason = failure.javaClass.simpleName)
        } catch (failure: GeneralSecurityException) {
            throw PushKeyBoxFailure(lost = false, reason = failure.javaClass.simpleName)
        } catch (failure: ProviderException) {
            // ProviderException is a RuntimeException, not a GeneralSecurityException, so it needs
            // its own catch.
            throw PushKeyBoxFailure(lost = false, reason = failure.javaClass.simpleName)
        }
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
        /**
         * 128 bits / 8.
         */
        const val TAG_BYTES = 16
    }
}
