package life.lifeos.core.push.envelope

import java.nio.ByteBuffer

/**
 * The aes128gcm record framing.
 *
 * Splits the incoming content-coding body into the three things a caller needs
 * next — the salt, the sender's public key, and the sealed record — with no
 * cryptography of its own.
 */
internal class PushRecordHeader(
    val salt: ByteArray,
    val senderKey: ByteArray,
    val sealed: ByteArray,
) {
    companion object {
        private const val SALT_BYTES = 16
        private const val SIZE_BYTES = 4
        // Right after the 4-byte record size: one byte giving the sender
        // key's length, which must be 0x41 (65).
        private const val KEY_LENGTH_OFFSET = SALT_BYTES + SIZE_BYTES
        private const val KEY_OFFSET = KEY_LENGTH_OFFSET + 1
        /**
         * 86 = 16 salt + 4 record size + 1 key length + 65 sender key.
         */
        private const val HEADER_BYTES = 86

        // Smallest legal body: a full header plus a delimiter byte and a
        // 16-byte tag around an empty plaintext — 103 bytes in all.
        private const val DELIMITER_AND_TAG_BYTES = 1 + 16

        /// 4 KiB, the only record size accepted.
        const val RECORD_SIZE = 4 * 1024

        /// Prefix of an uncompressed P-256 public key, the only key form
        /// accepted.
        const val UNCOMPRESSED_POINT: Byte = 0x04

        fun parse(body: ByteArray): PushRecordHeader {
            // 86 + 17 = 103 bytes at least, which also makes every fixed-offset copy below stay in
            // bounds.
            if (body.size < HEADER_BYTES + DELIMITER_AND_TAG_BYTES) throw malformed()

            // The 32-bit big-endian record size following the salt.
            if (ByteBuffer.wrap(body, SALT_BYTES, SIZE_BYTES).int != RECORD_SIZE) throw malformed()

            // Infix `and` binds tighter than `!=`, so the byte is read unsigned before it is
            // compared.
            if (body[KEY_LENGTH_OFFSET].toInt() and 0xff != 0x41) throw malformed()

            // The length byte was just checked to be 65, so the key is always exactly 65 bytes.
            val senderKey = body.copyOfRange(KEY_OFFSET, KEY_OFFSET + 65)
            if (senderKey[0] != UNCOMPRESSED_POINT) throw malformed()

            // A single record: the rest of the body may not exceed one record.
            val sealed = body.copyOfRange(HEADER_BYTES, body.size)
            // With the minimum size already checked, the sealed record is from 17 to 4096 bytes.
            if (sealed.size > RECORD_SIZE) throw malformed()

            return PushRecordHeader(
                salt = body.copyOfRange(0, SALT_BYTES),
                senderKey = senderKey,
                // `sealed` still carries the record's padding — trailing zero
                // bytes and the final 0x02 delimiter — which [PushRecord]
                // strips after the open succeeds.
                sealed = sealed,
            )
        }

        private fun malformed() = PushDecryptRefusal(PushDecryptStage.Envelope)
    }
}
