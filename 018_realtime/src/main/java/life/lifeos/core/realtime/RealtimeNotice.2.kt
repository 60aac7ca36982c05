package life.lifeos.core.realtime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** Both raw streams, folded for the UI: what the bus is doing, and whether anything got through. */
fun RealtimeService.notices(): Flow<RealtimeNotice> =
    flow { emitAll(combine(status.stream(), delivery.stream(), RealtimeNotice::of)) }.distinctUntilChanged()
