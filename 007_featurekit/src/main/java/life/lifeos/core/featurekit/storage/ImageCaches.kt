package life.lifeos.core.featurekit.storage

/**
 * The device's image caches, reported and cleared separately for app photos and Telegram
 * photos. [None] reports nothing and clears nothing.
 */
interface ImageCaches {
    /**
     * true selects the Telegram photos cache, false the app photos cache.
     */
    fun bytes(telegram: Boolean): Long
    fun clear(telegram: Boolean)

    object None : ImageCaches {
        override fun bytes(telegram: Boolean): Long = 0
        override fun clear(telegram: Boolean) {}
    }
}
