package life.lifeos.core.push.keys

/**
 * Seals/opens the push key blob so that it is never stored unsealed.
 */
interface PushKeyBox {
    /** @throws PushKeyBoxFailure when sealing fails. */
    fun seal(plain: ByteArray): ByteArray

    /** @throws PushKeyBoxFailure when opening fails. */
    fun open(sealed: ByteArray): ByteArray
}
