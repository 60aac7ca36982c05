package life.lifeos.core.push.keys

import life.lifeos.core.push.envelope.PushBase64Url

/**
 * [PushKeyStore] over an injected [PushKeyBox] and [PushKeyRecords].
 *
 * - `v1.`-prefixed Base64URL material record, `1` stale marker.
 * - a box failure flagged as lost = LOST — the issuer discards and reissues.
 * - an unprefixed or undecodable record is LOST and gets replaced.
 */
class WrappedPushKeyStore(
    private val box: PushKeyBox,
    private val records: PushKeyRecords,
) : PushKeyStore {
    override fun lookup(): PushKeyLookup {
        val stored =
            try {
                records.read(MATERIAL)
            } catch (failure: IllegalStateException) {
                // The reason carries the exception class name, for example
                // records_IllegalStateException.
                return PushKeyLookup.Unavailable("records_${failure.javaClass.simpleName}")
            } ?: return PushKeyLookup.Absent

        // A record without the v1. prefix, or whose remainder decodes to null, is Lost, not
        // Absent, so the issuer replaces it.
        val sealed =
            stored
                .takeIf { it.startsWith(FORMAT) }
                ?.removePrefix(FORMAT)
                ?.let(PushBase64Url::decode)
                ?: return PushKeyLookup.Lost

        val packed =
            try {
                box.open(sealed)
            } catch (failure: PushKeyBoxFailure) {
                // Only box failures flagged as lost lead to a reissue. Other failures stay
                // Unavailable, and the stored record is kept.
                return if (failure.lost) PushKeyLookup.Lost else PushKeyLookup.Unavailable(failure.reason)
            }

        // Bytes that open but do not unpack into a key are also Lost.
        PushDeviceKey.unpacked(packed)?.let { return PushKeyLookup.Ready(it) }
        return PushKeyLookup.Lost
    }

    override fun save(key: PushDeviceKey) {
        val sealed =
            try {
                box.seal(key.packed())
            } catch (failure: PushKeyBoxFailure) {
                throw PushKeyStoreFailure(failure.reason)
            }
        // The record is written only after sealing succeeds, so a seal failure leaves the previous
        // record untouched.
        write(MATERIAL, "$FORMAT${PushBase64Url.encode(sealed)}")
    }

    @Throws(PushKeyStoreFailure::class)
    override fun discard() = remove(MATERIAL)

    @Throws(PushKeyStoreFailure::class)
    override fun markStale() = write(STALE, STALE_MARK)

    /**
     * A read failure counts as not stale instead of throwing.
     */
    override fun isStale(): Boolean =
        try {
            records.read(STALE) == STALE_MARK
        } catch (e: IllegalStateException) {
            false
        }

    @Throws(PushKeyStoreFailure::class)
    override fun clearStale() = remove(STALE)

    /**
     * IllegalStateException from records becomes PushKeyStoreFailure with a fixed reason, which
     * the issuer reports as Unavailable.
     */
    @Throws(PushKeyStoreFailure::class)
    private fun write(
        name: String,
        value: String,
    ) {
        try {
            records.write(name, value)
        } catch (failure: IllegalStateException) {
            throw PushKeyStoreFailure("records_write_failed")
        }
    }

    @Throws(PushKeyStoreFailure::class)
    private fun remove(name: String) {
        try {
            records.remove(name)
        } catch (failure: IllegalStateException) {
            throw PushKeyStoreFailure("records_remove_failed")
        }
    }

    private companion object {
        const val MATERIAL = "material"
        const val STALE = "stale"
        const val STALE_MARK = "1"
        const val FORMAT = "v1."
    }
}
