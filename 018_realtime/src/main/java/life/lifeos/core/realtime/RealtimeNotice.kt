package life.lifeos.core.realtime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/// One status voice for realtime: which of the connection and delivery
/// facts deserves words, and what to say.
///
/// Derived, never stored — a cached notice would outlive the state it came
/// from.
enum class RealtimeNotice {
    /// The connection is being established.
    Reconnecting,

    /// No connection at all.
    Offline,

    /// Connected, but delivery is delayed.
    Delayed,

    /// Connected, but delivery through it is unverified.
    Unverified;

    companion object {

        /// `null` is the quiet state: nothing to say.
        fun of(connection: ConnectionStatus, delivery: DeliveryStatus): RealtimeNotice? =
            when (connection) {
                // Explicit arm, never `else` — a new connection state must
                // fail the build here, not be treated as quiet by omission.
                ConnectionStatus.Idle -> null

                // Any Connecting, including a first connect, is worded as Reconnecting.
                ConnectionStatus.Connecting -> Reconnecting

                ConnectionStatus.Offline -> Offline

                // Delivery is read only here, so while not connected its value never changes the
                // notice.
                ConnectionStatus.Connected ->
                    when (delivery) {
                        // Connected with Healthy or Idle delivery is quiet; only Unknown and
                        // Delayed delivery earn words.
                        DeliveryStatus.Healthy, DeliveryStatus.Idle -> null
                        DeliveryStatus.Unknown -> Unverified
                        DeliveryStatus.Delayed -> Delayed
                    }
            }
    }
}

/** Both raw streams, folded for the UI: what the bus is doing, and whether anything got through. */
fun RealtimeService.notices(): Flow<RealtimeNotice?> =
    flow { emitAll(combine(status.stream(), delivery.stream(), RealtimeNotice::of)) }.distinctUntilChanged()
