package life.lifeos.core.sync

import java.time.Duration

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The media-retention window, persisted under [STORED_KEY] and exposed as a
 * [StateFlow]. `Forever` has no day limit.
 */
class MediaRetention(private val store: KeyValueStore?) {

    /** How long media is kept. The raw record value is part of the [STORED_KEY] contract. */
    enum class Period(val rawValue: String, val days: Long?) {
        /**
         * Raw values are what gets persisted, so renaming one makes earlier stored choices
         * unreadable and they fall back to DEFAULT.
         */
        ThreeDays("3d", 3),
        Week("7d", 7),
        Month("30d", 30),
        Forever("forever", null),
        ;

        /**
         * Forever gives null. Week gives 7 × 86,400,000 = 604,800,000 ms.
         */
        val millis: Long? get() = days?.let { Duration.ofDays(it).toMillis() }
    }

    /**
     * The store is read only once, at construction. Later writes that bypass change() are not
     * reflected.
     */
    private val mutablePeriod = MutableStateFlow(stored())
    val period: StateFlow<Period> = mutablePeriod.asStateFlow()

    /** Persists [period] and re-emits it. */
    fun change(period: Period) {
        // If setString throws, the flow keeps its old value. With no store, the choice lasts only
        // for this instance.
        store?.setString(STORED_KEY, period.rawValue)
        mutablePeriod.value = period
    }

    /**
     * Missing or unrecognised raw values yield DEFAULT.
     */
    private fun stored(): Period =
        store?.string(STORED_KEY)?.let { raw -> Period.entries.firstOrNull { it.rawValue == raw } } ?: DEFAULT

    companion object {
        const val STORED_KEY = "lifeos.cache.keepMedia"

        // Used when nothing valid is stored.
        val DEFAULT = Period.Month
    }
}
