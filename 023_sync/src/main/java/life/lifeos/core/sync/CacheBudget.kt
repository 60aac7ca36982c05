package life.lifeos.core.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Лимит локального кеша. Части вычисляются пропорциями (25/25/50).
 */
class CacheBudget(
    private val store: KeyValueStore?,
) {
    private val _limit = MutableStateFlow(loadLimit())
    val limit: StateFlow<Long> = _limit.asStateFlow()

    /** Доли кэш-частей. */
    enum class Part(val percent: Int) {
        // Percents sum to 100.
        Images(25),
        TelegramMedia(25),
        Artifacts(50),
    }

    /** Бюджет части. У безлимитного лимита доли пропорциональны и не переполняются. */
    fun bytes(part: Part): Long = share(limit.value, part)

    /**
     * Persisted before the flow updates; zero or negative throws and changes nothing.
     */
    fun change(limitBytes: Long) {
        require(limitBytes > 0) { "предел кэша — больше нуля" }
        store?.setString(STORED_KEY, limitBytes.toString())
        _limit.value = limitBytes
    }

    /**
     * A missing, non-numeric or non-positive stored value falls back to 2 GiB.
     */
    private fun loadLimit(): Long =
        store?.string(STORED_KEY)?.toLongOrNull()?.takeIf { it > 0 } ?: DEFAULT

    /**
     * With the default 2 GiB, Images and TelegramMedia get 512 MiB each and Artifacts 1 GiB. Above
     * Long.MAX_VALUE / 100, share divides first, dropping the remainder.
     */
    companion object {
        const val GIB = 1024L * 1024 * 1024
        const val DEFAULT = 2 * GIB

        /** Лимит без ограничения. */
        const val UNLIMITED = Long.MAX_VALUE

        const val STORED_KEY = "lifeos.cache.limitBytes"

        /** Доля лимита по пропорции. Деление безлимита не переполняет `limit * percent`. */
        fun share(limit: Long, part: Part): Long =
            if (limit > Long.MAX_VALUE / 100) limit / 100 * part.percent
            else limit * part.percent / 100
    }
}
