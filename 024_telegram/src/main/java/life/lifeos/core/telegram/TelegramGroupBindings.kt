/*
 * Keeps a StateFlow of Telegram group bindings filled from api.bindings() and refreshed whenever
 * the hub watch on the TelegramGroups topic fires. The watch is reference-counted: the first start
 * attaches it, and the stop that ends the last start detaches it and resets the state to Loading.
 * Each refresh holds a mutex, so fetches run one at a time. A successful fetch replaces the whole
 * state, while an ApiError either marks the feature Unavailable or keeps the last good data with
 * the failure attached.
 */
package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.ProviderScopeUsageStatus
import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingList
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SyncTopic

/** Watches the Telegram group bindings and exposes them as state. */
class TelegramGroupBindings(private val api: TelegramGroupApi, hints: HubWatchParts) {
    private val logger: Logger = hints.logger
    private val watch: HubWatch = HubWatch(hints, setOf(SyncTopic.TelegramGroups))
    private val reading: Mutex = Mutex()
    private val readers: AtomicInteger = AtomicInteger()
    private val mutable: MutableStateFlow<TelegramGroupBindingsState> =
        MutableStateFlow(TelegramGroupBindingsState())

    val state: StateFlow<TelegramGroupBindingsState> = mutable.asStateFlow()

    /**
     * Only the first reader attaches the watch; every call still performs its own fresh read.
     */
    suspend fun start() {
        if (readers.incrementAndGet() == 1) {
            watch.attach("telegram-group-bindings", this) { refresh() }
        }
        refresh()
    }

    fun stop() {
        // getAndUpdate returns the count before the decrement, so only the stop that takes it from
        // 1 to 0 tears down; extra stops are clamped at 0 and return early.
        if (readers.getAndUpdate { (it - 1).coerceAtLeast(0) } != 1) return

        watch.detach()
        mutable.value = TelegramGroupBindingsState()
    }

    suspend fun refresh() = reading.withLock {
        try {
            val bindings = api.bindings()
            mutable.value = shown(bindings)
        } catch (error: ApiError) {
            failed(error)
        }
    }

    /** Prepend a binding without refetching, replacing any stored one with the same id. */
    fun accept(binding: TelegramGroupBinding) {
        mutable.update { current ->
            if (current.availability != TelegramGroupAvailability.Available) return@update current
            current.copy(bindings = listOf(binding) + current.bindings.filterNot { stored -> stored.bindingId == binding.bindingId })
        }
    }

    private fun shown(list: TelegramGroupBindingList): TelegramGroupBindingsState {
        // A list whose state is not Available, or one with no bot, yields Unavailable with no
        // bindings; building a fresh state also clears any earlier failure.
        val bot = list.takeUnless { value -> value.state != ProviderScopeUsageStatus.Available }?.bot
            ?: return TelegramGroupBindingsState(availability = TelegramGroupAvailability.Unavailable)

        return TelegramGroupBindingsState(
            availability = TelegramGroupAvailability.Available,
            bot = bot,
            bindings = list.bindings,
        )
    }

    private fun failed(error: ApiError) {
        if (TelegramGroupApi.routeAbsent(error)) {
            mutable.value = TelegramGroupBindingsState(availability = TelegramGroupAvailability.Unavailable)
            return
        }

        logger.warning("telegram_group_bindings_failed", mapOf("reason" to error.logReason))
        mutable.update { current ->
            current.copy(
                availability = if (current.bot == null) {
                    TelegramGroupAvailability.Failed
                } else {
                    TelegramGroupAvailability.Available
                },
                failure = error,
            )
        }
    }

}
