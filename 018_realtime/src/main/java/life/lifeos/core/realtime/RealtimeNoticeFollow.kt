package life.lifeos.core.realtime

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn

import life.lifeos.core.sync.Sleeper

/// Displays notices with hysteresis: a notice appearing from quiet, or
/// Offline turning into Reconnecting, waits [patience]; anything else shows at
/// once. A newer notice cancels a pending wait.
class RealtimeNoticeFollow(
    scope: CoroutineScope,
    notices: Flow<RealtimeNotice?>,
    private val sleeper: Sleeper,
) {
    /**
     * Eagerly starts collecting at construction, and the initial null matches current's starting
     * value.
     */
    val shown: StateFlow<RealtimeNotice?> =
        channelFlow {
            var current: RealtimeNotice? = null
            // collectLatest cancels a pending sleep when a newer notice arrives. current is
            // assigned after the sleep, so it always holds what was last sent.
            notices.collectLatest { next ->
                val wait = wait(next, current)
                if (wait > Duration.ZERO) sleeper.sleep(wait)
                current = next
                send(next)
            }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    companion object {
        val patience: Duration = 1_500.milliseconds

        /// Follows `notices` in a new supervised scope on the default
        /// dispatcher that is never cancelled.
        fun processWide(
            notices: Flow<RealtimeNotice?>,
            sleeper: Sleeper,
        ): StateFlow<RealtimeNotice?> =
            RealtimeNoticeFollow(CoroutineScope(SupervisorJob() + Dispatchers.Default), notices, sleeper).shown

        /// How long to hold `next` back while `shown` is displayed: quiet shows
        /// at once, a first notice or Offline -> Reconnecting waits [patience].
        fun wait(
            next: RealtimeNotice?,
            shown: RealtimeNotice?,
        ): Duration =
            when {
                next == null -> Duration.ZERO
                // From quiet every notice waits. For example, Connecting followed 1 s later by
                // Connected/Healthy sends only null, so Reconnecting never shows.
                shown == null -> patience
                // Offline stays displayed for 1.5 s before Reconnecting replaces it.
                shown == RealtimeNotice.Offline && next == RealtimeNotice.Reconnecting -> patience
                else -> Duration.ZERO
            }
    }
}
