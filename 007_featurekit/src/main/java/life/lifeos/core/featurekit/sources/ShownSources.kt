package life.lifeos.core.featurekit.sources

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Which sources a regular screen shows.
 *
 * A source shows only when it has a state and that state's availability is anything
 * other than [SourceAvailability.Hidden]. A source with no state at all, or one
 * explicitly hidden, is left out.
 */
object ShownSources {

    /** The shown subset of [sources], given the live [states] keyed by id. */
    fun of(sources: List<ChatSource>, states: Map<String, ChatSourceState>): List<ShownSource> =
        sources.mapNotNull { source ->
            val state = states[source.id] ?: return@mapNotNull null
            if (state.availability == SourceAvailability.Hidden) null
            else ShownSource(source, state)
        }

    /** A point-in-time read of every source's current state. */
    fun now(sources: List<ChatSource>): List<ShownSource> =
        of(sources, sources.associate { it.id to it.state.value })

    /** Where the reply to [pick] belongs: the id of the shown source [pick] names, or
     *  LifeOS when that source is not among [shown]. */
    fun columnOf(shown: List<ShownSource>, pick: SourcePick): String =
        shown.firstOrNull { it.id == pick.source }?.id ?: "lifeos"

    /** The shown set, reacting as sources change availability. Emits only once every
     *  source's state has been seen. */
    fun watch(sources: List<ChatSource>): Flow<List<ShownSource>> {
        // combine over an empty list never emits, so without this a screen with no sources would
        // wait forever instead of getting an empty list.
        if (sources.isEmpty()) return flowOf(emptyList())
        // Pairing each state with its id lets the combined values become a map; with duplicate
        // ids, toMap keeps the last one.
        val perSource = sources.map { source -> source.state.map { source.id to it } }
        // Every source's state must be seen before combine emits anything.
        return combine(perSource) { pairs -> of(sources, pairs.toMap()) }
    }
}
