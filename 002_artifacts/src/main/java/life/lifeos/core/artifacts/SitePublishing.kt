/*
 * Keeps a per-room cache of published-site lists and a per-artifact command state, both exposed as
 * StateFlows, and runs publish, follow and withdraw work as coroutines under a supervisor job that
 * forget cancels. Both load and the room watch task go through read, which tags each read with a
 * per-room generation so that only the newest read's result is applied. Both publish overloads
 * build a request and hand it to send, which starts a SitePublishRun; the run posts or resumes the
 * publication, polls its receipt, and then clears the command, records a refusal or marks it
 * unconfirmed. Success, a settled refusal and a withdrawal all force a re-read of the room's list
 * so the snapshot follows the server.
 */
package life.lifeos.core.artifacts

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.contracts.SitePublicationStatus
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/** Loads each room's site list and runs site publish and withdraw commands per artifact. */
public class SitePublishing internal constructor(
    private val routes: SiteRoutes,
    private val intents: SiteIntents,
    runtime: SiteRuntime,
) {
    private val logger = runtime.logger
    private val time = runtime.time
    /**
     * The supervisor is a child of the runtime scope's Job, when it has one, so one failing launch
     * does not cancel its siblings, and forget can cancel only this object's coroutines.
     */
    private val job = SupervisorJob(runtime.scope.coroutineContext[Job])
    private val scope = runtime.scope + job
    private val mutableRooms = MutableStateFlow<Map<String, RoomSitesLoad>>(emptyMap())
    private val mutableCommands = MutableStateFlow<Map<String, SiteCommand>>(emptyMap())
    /**
     * Holds the time of each room's last applied read; load compares its elapsed time with FRESH.
     */
    private val loadedAt = ConcurrentHashMap<String, TimeMark>()
    /**
     * Holds the rooms with a read started by load; add returns false for a room already present,
     * which is how load skips duplicate reads.
     */
    private val loading: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * Holds a per-room generation counter; every read bumps it and applies its result only if no
     * later read has started since.
     */
    private val reads = ConcurrentHashMap<String, AtomicLong>()
    private val hub = runtime.hub
    private val watchLock = Mutex()
    /**
     * A plain map, so every access goes through watchLock.
     */
    private val watchers = mutableMapOf<String, RoomWatch>()

    public val rooms: StateFlow<Map<String, RoomSitesLoad>> = mutableRooms.asStateFlow()
    public val commands: StateFlow<Map<String, SiteCommand>> = mutableCommands.asStateFlow()

    public fun load(roomId: String, force: Boolean = false) {
        // A fresh Ready list is kept unless forced, and a room already being read is not read twice.
        val present = mutableRooms.value[roomId] is RoomSitesLoad.Ready
        // With FRESH at one minute, a list read 40 s ago is fresh and one read 70 s ago is not; a
        // room never read has no mark, so it is never fresh.
        val fresh = loadedAt[roomId]?.let { it.elapsedNow() < FRESH } == true
        // Short-circuiting matters: loading.add runs only when the fresh-list skip does not apply,
        // so a skipped call never leaves a key behind that would block later loads.
        if ((present && fresh && !force) || !loading.add(roomId)) return

        // Without a Ready list, show Loading while the read runs.
        if (!present) mutableRooms.update { it + (roomId to RoomSitesLoad.Loading) }
        // The finally removes the key even when the read is cancelled; otherwise every later load
        // for the room would return early.
        scope.launch { try { read(roomId) } finally { loading.remove(roomId) } }
    }

    /**
     * Keeps [roomId] tracking sync activity until the caller is cancelled.
     */
    public suspend fun watch(roomId: String) {
        watchLock.withLock {
            // All concurrent watchers of a room share one entry, whose SyncTask simply calls read
            // for that room.
            val watcher = watchers.getOrPut(roomId) {
                RoomWatch(
                    SyncTask("site-room:$roomId", logger = logger) { read(roomId) },
                )
            }
            watcher.consumers += 1

            // Only the first consumer registers the room's task with the hub.
            if (watcher.consumers == 1) {
                watcher.registration = hub.register(watcher.task, setOf(SyncTopic.Messenger))
            }
        }

        // awaitCancellation never returns normally, so only the caller's cancellation ends watch
        // and reaches the cleanup.
        try {
            awaitCancellation()
        } finally {
            // NonCancellable lets the lock and unregister suspend while the caller is being
            // cancelled; otherwise withLock would throw at once and the count would never drop.
            withContext(NonCancellable) {
                watchLock.withLock {
                    val watcher = watchers.getValue(roomId)
                    watcher.consumers -= 1
                    // With two watchers the count goes 1, 2, then back to 1 on the first cancel,
                    // which keeps the registration; only the drop to 0 removes the entry and
                    // unregisters it.
                    if (watcher.consumers == 0) {
                        watchers.remove(roomId)
                        watcher.registration?.let { hub.unregister(it) }
                    }
                }
            }
        }
    }

    private suspend fun read(roomId: String) {
        val generation = reads.getOrPut(roomId) { AtomicLong() }
        // If read A takes generation 1 and read B then takes 2, A's result is dropped when it
        // arrives because the counter already reads 2.
        val mine = generation.incrementAndGet()
        try {
            val snapshot = SitePages(routes, logger).readAll(roomId)
            // The check runs after the network call, since a newer read may have started while
            // this one was waiting.
            if (generation.get() != mine) return
            loadedAt[roomId] = time.markNow()
            mutableRooms.update { it + (roomId to RoomSitesLoad.Ready(snapshot)) }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so that it is never recorded as a Failed list.
            throw cause
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            if (generation.get() != mine) return

            // A failed re-read leaves the working list in place instead of blanking it.
            if (mutableRooms.value[roomId] is RoomSitesLoad.Ready) {
                logger.warning(
                    "room_sites_reread_failed",
                    mapOf("room" to roomId, "reason" to error.logReason),
                )
                return
            }
            logger.warning("room_sites_failed", mapOf("room" to roomId, "reason" to error.logReason))
            // Reached only when the room has no Ready list, so Failed replaces Loading or an empty
            // entry.
            mutableRooms.update { it + (roomId to RoomSitesLoad.Failed(error)) }
        }
    }


    /**
     * Publishes [artifact] with the choice taken from the room's loaded site list; without
     * a loaded list it only logs a warning.
     */
    public fun publish(roomId: String, artifact: RoomArtifact) {
        // Null when the room has no Ready list; otherwise SiteChoice.of derives the choice from
        // the snapshot.
        val choice = choice(roomId, artifact)
        if (choice == null) {
            logger.warning("site_publish_without_list", mapOf("artifact" to artifact.id))
            return
        }
        publish(roomId, artifact, choice)
    }

    /** Publishes [artifact] with the given [choice]; the request key comes from the intent string. */
    public fun publish(
        roomId: String,
        artifact: RoomArtifact,
        choice: SiteChoice,
    ) {
        // For room r1, artifact a1 with hash h, no site and revision 3, this yields
        // publish:r1:a1:h:new:3, so identical inputs always give intents.key the same string.
        val publicationId =
            listOf(
                "publish",
                roomId,
                artifact.id,
                artifact.sha256,
                choice.siteId ?: "new",
                choice.expectedRevision,
            ).joinToString(":")
        val plan =
            PublishSite(
                artifact.id,
                intents.key(publicationId),
                choice.expectedRevision.toDouble(),
                choice.siteId,
            )
        // publicationId travels in the resend, and finish and refuse settle resend.intent through
        // intents when it is set.
        send(roomId, artifact, SiteResend(plan, publicationId))
    }

    /** Sites in the room's loaded list that have a usable link. */
    public fun targets(roomId: String): List<PublishedSite> =
        (mutableRooms.value[roomId] as? RoomSitesLoad.Ready)?.snapshot?.sites.orEmpty()
            .filter { SiteLink.of(it.url) != null }

    /** Forgets a refusal for [artifactId]; any other command stays. */
    public fun clearRefusal(artifactId: String) {
        // Only a Refused entry is removed, so a running or unconfirmed command stays in place.
        if (mutableCommands.value[artifactId] is SiteCommand.Refused) command(artifactId, null)
    }

    public fun choice(
        roomId: String,
        artifact: RoomArtifact,
    ): SiteChoice? = (mutableRooms.value[roomId] as? RoomSitesLoad.Ready)?.snapshot?.let { SiteChoice.of(it, artifact) }

    /** Runs one publication under the artifact's command state. */
    public fun send(
        roomId: String,
        artifact: RoomArtifact,
        resend: SiteResend,
    ) {
        // A command that reports running drops the call; any other entry, or none, is overwritten
        // with Publishing.
        if (mutableCommands.value[artifact.id]?.running == true) return
        // The state is set before the launch, so a second call made right away already sees it.
        command(artifact.id, SiteCommand.Publishing)
        scope.launch { SitePublishRun(roomId, artifact, resend).execute() }
    }

    /** Follows an existing [publication] of [artifact] until it settles. */
    public fun follow(
        roomId: String,
        artifact: RoomArtifact,
        publication: SitePublication,
    ) {
        // Any existing command for the artifact, running or not, is left alone.
        if (mutableCommands.value[artifact.id] != null) return
        command(artifact.id, SiteCommand.Publishing)
        scope.launch {
            // Resuming passes the known publication as first, so execute verifies it instead of
            // posting again, and the null intent means success settles nothing.
            SitePublishRun(
                roomId,
                artifact,
                SiteResend(publication.request, null),
            ).execute(first = publication)
        }
    }

    public fun withdraw(
        roomId: String,
        artifactId: String,
        site: PublishedSite,
    ) {
        if (mutableCommands.value[artifactId]?.running == true) return
        command(artifactId, SiteCommand.Withdrawing)
        scope.launch {
            try {
                val updated = routes.withdraw(roomId, site.id)
                logger.info("site_withdrawn", mapOf("site" to site.id))
                // The server's updated site is folded into the list only if the room still has a
                // Ready snapshot.
                snapshot(roomId) { it.applying(updated) }
                command(artifactId, null)

                // Re-read the list so it shows the server's state after the withdrawal.
                load(roomId, force = true)
            } catch (cause: CancellationException) {
                // Clearing on cancellation keeps the artifact from being left in the Withdrawing
                // state.
                command(artifactId, null)
                throw cause
            } catch (cause: Exception) {
                val error = ApiError.wrap(cause)
                logger.warning(
                    "site_withdraw_refused",
                    mapOf("site" to site.id, "reason" to error.logReason),
                )
                // No resend is stored for a withdrawal; a retry means calling withdraw again.
                command(
                    artifactId,
                    SiteCommand.Refused(
                        SiteCommandKind.Withdraw,
                        error,
                        retryOffered = SiteRetryPolicy.offers(error),
                    ),
                )
            }
        }
    }

    public fun forget() {
        // cancelChildren stops this object's coroutines but leaves the job itself usable for later
        // launches.
        job.cancelChildren()
        reads.clear()
        loading.clear()
        loadedAt.clear()
        mutableRooms.value = emptyMap()
        mutableCommands.value = emptyMap()
    }

    private fun command(
        artifactId: String,
        next: SiteCommand?,
    ) {
        // update retries its compare-and-set, so concurrent runs for different artifacts never
        // lose each other's entries.
        mutableCommands.update { commands ->
            if (next == null) commands - artifactId else commands + (artifactId to next)
        }
    }

    private inner class SitePublishRun(
        private val roomId: String,
        private val artifact: RoomArtifact,
        private val resend: SiteResend,
    ) {
        /**
         * Every publication this run acts on, first or polled, passes through this check's verify
         * before it is used.
         */
        private val check = SiteReceiptCheck(roomId, artifact, resend.request)

        suspend fun execute(first: SitePublication? = null) {
            try {
                // Without a given publication the request is posted; with one, that publication is
                // verified as is.
                var publication = check.verify(first ?: routes.publish(roomId, resend.request))

                // Poll the receipt while the publication is pending, at most MAX_POLLS times.
                repeat(MAX_POLLS) {
                    // return@repeat only ends the current iteration, so once the status leaves
                    // Pending the remaining iterations do nothing; the longest wait is 15 × 2 s =
                    // 30 s of delays plus request time.
                    if (publication.status != SitePublicationStatus.Pending) return@repeat
                    delay(POLL_INTERVAL)
                    publication = check.verify(routes.receipt(roomId, resend.request.clientRequestId))
                }
                // A publication still Pending after the last poll falls to the else branch and
                // becomes Unconfirmed.
                finish(publication)
            } catch (cause: CancellationException) {
                command(artifact.id, null)
                throw cause
            } catch (cause: Exception) {
                refuse(ApiError.wrap(cause))
            }
        }

        private fun finish(publication: SitePublication) {
            // The publication is applied before the status is checked, so the list reflects it
            // whatever the outcome.
            snapshot(roomId) { it.applying(publication) }
            when (publication.status) {
                SitePublicationStatus.Published -> {
                    resend.intent?.let(intents::settle)
                    logger.info("site_published", mapOf("site" to publication.site.id, "artifact" to artifact.id))
                    command(artifact.id, null)
                    load(roomId, force = true)
                }

                // SiteRetryPolicy turns the failed publication into an ApiError, which then
                // follows the same refusal path as a thrown error.
                SitePublicationStatus.Failed -> refuse(SiteRetryPolicy.failure(publication))

                else -> {
                    logger.warning(
                        "site_publication_unconfirmed",
                        mapOf(
                            "request" to resend.request.clientRequestId,
                            "status" to publication.status.raw,
                        ),
                    )
                    // The resend is kept so the same request can be sent again through send.
                    command(artifact.id, SiteCommand.Unconfirmed(resend))
                }
            }
        }

        private fun refuse(error: ApiError) {
            val offered = SiteRetryPolicy.offers(error)
            if (SiteRetryPolicy.settles(error)) {
                resend.intent?.let(intents::settle)

                // A settled refusal re-reads the list to pick up the site's current state.
                load(roomId, force = true)
            }
            logger.warning(
                "site_publish_refused",
                mapOf("artifact" to artifact.id, "reason" to error.logReason, "retry" to offered.toString()),
            )

            // The resend is kept only when a retry is offered.
            command(
                artifact.id,
                SiteCommand.Refused(
                    kind = SiteCommandKind.Publish,
                    error = error,
                    retryOffered = offered,
                    resend = if (offered) resend else null,
                ),
            )
        }
    }

    /** Everything one room-scoped watcher registered, in one place. */
    private class RoomWatch(
        val task: SyncTask,
    ) {
        /**
         * Counts live watch calls for the room; registration stays null until the first one
         * registers.
         */
        var consumers: Int = 0
        var registration: UUID? = null
    }

    private fun snapshot(
        roomId: String,
        change: (RoomSitesSnapshot) -> RoomSitesSnapshot,
    ) {
        // Rooms without a Ready list are left unchanged, and because update may call its function
        // more than once, change should have no side effects.
        mutableRooms.update { rooms ->
            val current = rooms[roomId] as? RoomSitesLoad.Ready ?: return@update rooms
            rooms + (roomId to RoomSitesLoad.Ready(change(current.snapshot)))
        }
    }

    private companion object {
        /**
         * Together with POLL_INTERVAL this bounds receipt polling to 15 checks two seconds apart.
         */
        const val MAX_POLLS = 15
        val POLL_INTERVAL = 2.seconds

        /** A cache, not an oracle: the sync event is what keeps this honest. */
        val FRESH = 1.minutes
    }
}
