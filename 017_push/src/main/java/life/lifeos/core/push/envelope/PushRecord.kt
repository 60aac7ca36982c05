package life.lifeos.core.push.envelope

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Unseals the aes128gcm record [PushRecordHeader] framed, and strips the
 * record's padding.
 *
 * The seal and the padding are checked separately and raise different stages
 * on failure.
 */
internal object PushRecord {
    // GCM authentication tag length, in bits.
    private const val TAG_BITS = 128

    // Delimiter that ends the final (and only) record.
    private const val FINAL_DELIMITER: Byte = 0x02

    /// Unseals [sealed] under [keys].
    ///
    /// Any [GeneralSecurityException] is reworded into a single
    /// [PushDecryptStage.Seal] refusal, so what escapes says nothing about
    /// which check failed.
    fun open(keys: PushDerivation, sealed: ByteArray): ByteArray {
        val cipher = try {
            // A new Cipher is made per call because Cipher instances keep state and this object is
            // shared.
            Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(
                    Cipher.DECRYPT_MODE,
                    SecretKeySpec(keys.contentKey, "AES"),
                    GCMParameterSpec(TAG_BITS, keys.nonce),
                )
            }
        } catch (e: GeneralSecurityException) {
            throw PushDecryptRefusal(PushDecryptStage.Seal)
        }
        return try {
            // The tag is checked before any plaintext is returned. A mismatch throws
            // AEADBadTagException, which is a GeneralSecurityException.
            cipher.doFinal(sealed)
        } catch (e: GeneralSecurityException) {
            throw PushDecryptRefusal(PushDecryptStage.Seal)
        }
    }

    /// The record's content, with trailing zero padding removed and the final
    /// record's [FINAL_DELIMITER] dropped — refusing anything that is not a
    /// plain final record (an empty record, a byte that is neither padding
    /// nor [FINAL_DELIMITER], or an all-zero record with no delimiter at all).
    fun content(record: ByteArray): ByteArray {
        var end = record.size
        // Example: [0x48, 0x69, 0x02, 0, 0] stops with end = 3 on the 0x02 and yields [0x48,
        // 0x69]. [0x48, 0x01, 0] is refused because 0x01 is not the delimiter.
        while (end > 0 && record[end - 1].toInt() == 0) end--
        if (end == 0 || record[end - 1] != FINAL_DELIMITER) {
            throw PushDecryptRefusal(PushDecryptStage.Padding)
        }
        // end - 1 leaves out the delimiter itself.
        return record.copyOf(end - 1)
    }
}
