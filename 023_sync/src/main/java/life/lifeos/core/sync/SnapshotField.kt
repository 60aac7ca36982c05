package life.lifeos.core.sync

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * A `StateFlow` projection over one field of a source `StateFlow<Snapshot>`.
 *
 * Collectors are only notified when the projected field changes by `equals`,
 * not on every new snapshot of the source.
 *
 * Derived from [distinctUntilChanged] + a never-ending tail: this is a hot
 * `StateFlow` by definition once its source is one, so `collect` never
 * completes normally — it throws cancellation when the collecting scope does.
 */
class SnapshotField<Snapshot, Field>(
    private val source: StateFlow<Snapshot>,
    private val pick: (Snapshot) -> Field,
) : StateFlow<Field> {

    override val value: Field get() = pick(source.value)

    override val replayCache: List<Field> get() = listOf(value)

    override suspend fun collect(collector: FlowCollector<Field>): Nothing {
        // The first picked value is always emitted; after that, only values unequal to the
        // previous one are.
        source.map(pick).distinctUntilChanged().collect(collector)
        // The chain's collect returns Unit, so this meets the Nothing return type and keeps the
        // collector suspended until its scope is cancelled.
        awaitCancellation()
    }
}
