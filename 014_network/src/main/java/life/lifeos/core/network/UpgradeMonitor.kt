package life.lifeos.core.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holder of the server-directed upgrade state.
 *
 * [markUpgradeRequired] is idempotent and one-way: once set, nothing here
 * clears it.
 */
class UpgradeMonitor {
    /**
     * Nothing in this class sets this back to false, so once it is true it stays true for the life
     * of the instance.
     */
    private val required = MutableStateFlow(false)

    /**
     * Lowest accepted version from the minimum gate, when known. Advisory
     * offers are kept separately in [offered].
     */
    private val requiredMinimum = MutableStateFlow<AppVersion?>(null)
    private val offered = MutableStateFlow<AppVersion?>(null)
    /**
     * Volatile so that a dismissal made on one thread is seen by an enforce call running on
     * another.
     */
    @Volatile
    private var offerDismissed = false

    /** Synchronous read of the upgrade-required state. */
    val isUpgradeRequired: Boolean
        get() = required.value

    /** Version reported by the minimum-version gate, if it supplied one. */
    val minimum: StateFlow<AppVersion?> = requiredMinimum.asStateFlow()

    /** Current advisory offer, independent of the minimum gate. */
    val offer: StateFlow<AppVersion?> = offered.asStateFlow()

    /**
     * Set the upgrade-required state and clear any advisory offer.
     * Idempotent, one-way.
     */
    fun markUpgradeRequired() {
        // The offer is cleared before the flag flips, so a collector reacting to required=true
        // never sees a stale offer alongside it.
        offered.value = null
        required.value = true
    }

    /**
     * Reconcile the state from a freshly fetched config. `Required` records
     * the minimum when supplied and sets the terminal state. `Offer` is shown
     * only while it has not been dismissed and no upgrade is required. `None`
     * clears the offer.
     */
    fun enforce(config: ClientConfig, identity: ClientIdentity) {
        when (val status = config.updateStatus(identity)) {
            is UpdateStatus.Required -> {
                // A Required status without a minimum keeps any minimum recorded earlier rather
                // than resetting it to null.
                status.minimum?.let { requiredMinimum.value = it }
                markUpgradeRequired()
            }
            is UpdateStatus.Offer -> {
                // Resolves to null once the offer was dismissed or an upgrade is required.
                offered.value = status.latest.takeIf { !offerDismissed && !required.value }
            }
            UpdateStatus.None -> offered.value = null
        }
    }

    /**
     * Clear the advisory offer; later offers from [enforce] stay suppressed.
     */
    fun dismissOffer() {
        offerDismissed = true
        offered.value = null
    }

    fun updates(): StateFlow<Boolean> = required.asStateFlow()
}
