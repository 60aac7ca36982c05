/*
 * Tests of Broadcast, a hub that fans yielded values out to flows: which values a subscriber sees,
 * how finish ends the flows, what a replaying hub hands late joiners, and how a full buffer drops
 * values.
 */
package life.lifeos.core.streams

import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class BroadcastTest {
    @Test
    fun subscribersGetLaterValuesAndFinishEndsTheirFlows() = runBlocking {
        val hub = Broadcast<Int>()
        hub.yield(1)
        // The subscription starts when stream() is called, not when it is collected, so it misses
        // 1 but keeps 2 and 3 for the collection after finish.
        val stream = hub.stream()
        hub.yield(2)
        hub.yield(3)
        hub.finish()
        assertEquals(listOf(2, 3), stream.toList())
        // A stream opened after finish on a non-replaying hub is empty and completes at once.
        assertEquals(emptyList(), hub.stream().toList())
    }

    @Test
    fun replayingHubHandsTheLatestToLateJoinersEvenAfterFinish() = runBlocking {
        val hub = Broadcast(replaying = "seed")
        // take(1) ends the collection, since the hub is not finished yet.
        assertEquals(listOf("seed"), hub.stream().take(1).toList())
        hub.yield("next")
        hub.finish()
        assertEquals(listOf("next"), hub.stream().toList())
    }

    @Test
    fun fullBufferDropsTheOldestToOnDropped() = runBlocking {
        val dropped = mutableListOf<Int>()
        val hub = Broadcast<Int>(onDropped = { dropped += it })
        val stream = hub.stream()
        (1..66).forEach { hub.yield(it) }
        hub.finish()
        assertEquals(listOf(1, 2), dropped)
        assertEquals((3..66).toList(), stream.toList())
    }
}
