package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind

/**
 * Which slice of the disk a wipe reaches.
 */
sealed interface StorageScope {
    fun covers(kind: CacheKind, history: Boolean): Boolean

    /** Every share that is not history. */
    data object Cache : StorageScope {
        /**
         * Cache and History split every share by its history flag, so together they cover the same
         * shares as Everything.
         */
        override fun covers(kind: CacheKind, history: Boolean): Boolean = !history
    }

    /** Every history share. */
    data object History : StorageScope {
        override fun covers(kind: CacheKind, history: Boolean): Boolean = history
    }

    /** Shares of exactly one kind. */
    data class Kind(val kind: CacheKind) : StorageScope {
        /**
         * The history flag is ignored, so Kind(Telegram) also reaches history shares.
         */
        override fun covers(kind: CacheKind, history: Boolean): Boolean = kind == this.kind
    }

    /** Every share, cache and history alike. */
    data object Everything : StorageScope {
        override fun covers(kind: CacheKind, history: Boolean): Boolean = true
    }
}
