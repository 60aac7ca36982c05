package life.lifeos.core.push.keys

/** Key access plus the stale marker. */
interface PushKeyStore {
    fun lookup(): PushKeyLookup

    fun save(key: PushDeviceKey)

    @Throws(PushKeyStoreFailure::class)
    fun discard()

    @Throws(PushKeyStoreFailure::class)
    fun markStale()

    /**
     * This is not declared to throw. The wrapped store counts a read failure as not stale.
     */
    fun isStale(): Boolean

    @Throws(PushKeyStoreFailure::class)
    fun clearStale()
}
