package life.lifeos.feature.settings.storage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.featurekit.AppCaches
import life.lifeos.core.featurekit.storage.DeviceStorage
import life.lifeos.core.featurekit.storage.StorageScope
import life.lifeos.core.featurekit.storage.StorageUsage
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.MediaRetention
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * State holder for the storage section: the measured [Usage], the clear the user has
 * asked to confirm ([asked]), and the media-cache [limit].
 *
 * Every byte count comes through [storage] ([DeviceStorage]).
 */
class StorageModel(
    private val storage: DeviceStorage,
    private val caches: AppCaches,
    private val reporter: SettingsReporter,
) {
    /** What the section shows for the space the app is taking. */
    sealed interface Usage {

        data object Counting : Usage

        data class Counted(val usage: StorageUsage) : Usage

        data object Failed : Usage
    }

    data class State(
        val usage: Usage = Usage.Counting,
        /** The clear awaiting the user's confirmation, or null when no sheet is up. */
        val asked: StorageScope? = null,
        /** True while a clear runs, so the confirm action can't double-fire. */
        val busy: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The live media-cache ceiling in bytes. Owned by [AppCaches]. */
    val limit: StateFlow<Long> get() = caches.budget.limit

    /** The live keep-photos-for window, owned by [AppCaches] beside the size cap. */
    val retention: StateFlow<MediaRetention.Period> get() = caches.retention.period

    /** Measure the usage — again after a clear, so the section shows the space returned. */
    suspend fun count() {
        // A prior count stays on screen during a recount, such as after a clear, instead of
        // flipping back to Counting.
        if (state.value.usage !is Usage.Counted) {
            mutableState.update { it.copy(usage = Usage.Counting) }
        }
        val usage = try {
            Usage.Counted(storage.usage())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (cause: Exception) {
            reporter.failed("storage_count_failed", cause)
            Usage.Failed
        }
        mutableState.update { it.copy(usage = usage) }
    }

    /** Ask for [scope]'s clear — opens its confirmation sheet. */
    fun ask(scope: StorageScope) {
        // Ignored while a clear runs, so the sheet's scope can't change under it.
        if (!state.value.busy) mutableState.update { it.copy(asked = scope) }
    }

    /** Dismiss the open confirmation without clearing anything. */
    fun cancel() {
        // Also ignored while busy, keeping the sheet up until the clear ends.
        if (!state.value.busy) mutableState.update { it.copy(asked = null) }
    }

    /** Clear the asked scope, toast what came back, then recount so the number drops. */
    suspend fun confirm() {
        val scope = state.value.asked ?: return
        // A second confirm while the first clear runs returns here, so one scope is never cleared
        // twice.
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true) }
        // The finally closes the sheet and clears busy even when clear throws; the exception then
        // propagates, skipping the toast and the recount.
        val freed = try {
            storage.clear(scope)
        } finally {
            mutableState.update { it.copy(asked = null, busy = false) }
        }
        // Zero freed, or a negative count, gets the already-empty toast.
        if (freed > 0) {
            reporter.toast(
                StringKeys.nativeSettingsStorageFreed,
                mapOf("size" to StorageSize.caption(freed, reporter.texts)),
            )
        } else {
            reporter.toast(StringKeys.nativeSettingsStorageAlreadyEmpty)
        }
        count()
    }

    /** Persist a new media-cache [bytes] cap. Owned by [AppCaches]. */
    fun changeLimit(bytes: Long) {
        if (bytes != limit.value) caches.budget.change(bytes)
    }

    /** Persist a new keep-photos-for [period]. Owned by [AppCaches] beside the size cap. */
    fun keep(period: MediaRetention.Period) {
        if (period != retention.value) caches.retention.change(period)
    }

    /**
     * 1L shl 30 is 1,073,741,824 bytes, so the steps are 1, 2 and 5 GiB.
     */
    companion object {
        /**
         * The cap steps offered, smallest first. The last is unlimited, marked by
         * [Long.MAX_VALUE].
         */
        val LIMITS = listOf(1L shl 30, 1L shl 31, 5L shl 30, Long.MAX_VALUE)
    }
}
