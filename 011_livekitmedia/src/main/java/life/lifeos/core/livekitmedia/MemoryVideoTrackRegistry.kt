/*
 * Keeps the current video handle for each participant and source in a state flow, so readers can
 * watch a slot before anything is registered and see later changes. Lookups and registration share
 * one slot per pair, and unregistering sets it to null without removing the flow.
 */
package life.lifeos.core.livekitmedia

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * An in-memory video track registry: one state flow per participant and
 * source, created on first use and cleared on unregister.
 */
class MemoryVideoTrackRegistry :
    VideoTrackRegistry {
    private val slots = ConcurrentHashMap<Pair<String, VideoSource>, MutableStateFlow<VideoTrackHandle?>>()

    override fun track(
        participantId: String,
        source: VideoSource,
    ): StateFlow<VideoTrackHandle?> = slot(participantId, source)

    override fun register(
        participantId: String,
        source: VideoSource,
        handle: VideoTrackHandle,
    ) {
        slot(participantId, source).value = handle
    }

    override fun unregister(
        participantId: String,
        source: VideoSource,
    ) {
        // A plain lookup, so unregistering a pair never seen creates no slot; existing collectors
        // receive null.
        slots[participantId to source]?.value = null
    }

    private fun slot(
        participantId: String,
        source: VideoSource,
    ): MutableStateFlow<VideoTrackHandle?> = slots.getOrPut(participantId to source) { MutableStateFlow(null) }
}
