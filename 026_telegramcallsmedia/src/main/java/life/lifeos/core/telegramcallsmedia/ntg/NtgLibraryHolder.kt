/*
 * Acts as a function that returns the library. It loads the library on the first successful call
 * and caches it. invoke is synchronized, so concurrent callers share one instance. An NtgFailure
 * is logged and rethrown without caching, so the next call tries again.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.observability.Logger

/**
 * Лениво грузит библиотеку и кэширует ровно один экземпляр.
 */
class NtgLibraryHolder(
    private val logger: Logger,
    private val loader: () -> NtgLibrary,
) : () -> NtgLibrary {
    private var loaded: NtgLibrary? = null

    @Synchronized
    override fun invoke(): NtgLibrary {
        loaded?.let { return it }
        return try {
            loader().also {
                logger.info("ntgcalls_loaded", mapOf("version" to it.version()))
                loaded = it
            }
        } catch (failure: NtgFailure) {
            logger.error("ntgcalls_load_failed", mapOf("reason" to failure.reason, "detail" to (failure.message ?: "")))
            throw failure
        }
    }
}
