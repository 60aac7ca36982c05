package life.lifeos.core.featurekit

import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.format.TimeEnvironment

/**
 * The app's [TimeEnvironment], with the account's zone taking precedence over
 * the device zone while it is set. Clock format and the current instant are
 * always the device's.
 */
class AccountTimeEnvironment(
    private val device: TimeEnvironment,
    private val account: StateFlow<ZoneId?>,
) : TimeEnvironment {
    /**
     * The flow is read on every access, so a changed account zone applies without rebuilding; null
     * reverts to the device.
     */
    override val zone: ZoneId get() = account.value ?: device.zone
    override val uses24HourClock: Boolean? get() = device.uses24HourClock
    override fun now(): Instant = device.now()
}
