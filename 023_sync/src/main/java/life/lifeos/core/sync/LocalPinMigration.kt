package life.lifeos.core.sync

import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.RoomPreferenceWriter.Outcome

/**
 * One-off migration of the locally stored pinned room ids into the account's room preferences.
 *
 * Each room is pinned through [RoomPreferenceWriter]; the run is marked done once it concludes.
 */
class LocalPinMigration(
    private val storage: AccountDefaults,
    private val writer: RoomPreferenceWriter,
    private val logger: Logger,
) {
    sealed interface Result {
        data object NothingToDo : Result
        data class Moved(val pinned: Int, val skipped: Int) : Result

        /** Stopped before the old list finished; rerun re-reads and pins what remains. */
        data class Postponed(val pinned: Int) : Result

        /** Server pin limit reached; the migration is marked done. */
        data class OverLimit(val pinned: Int, val refusal: ApiError) : Result
    }

    private sealed interface Step {
        data object Pinned : Step
        data object Skipped : Step

        /** Stop the run; [refusal] names a server answer that ends the migration rather than
         *  postponing it. */
        data class Halted(val reason: String, val refusal: ApiError?) : Step
    }

    suspend fun run(): Result {
        // No signed-in account whose listing the pins would belong to.
        if (storage.accountId == null) return Result.NothingToDo
        // Already concluded (migrated, or parked over the limit). Never pin twice.
        if (storage.string(doneKey) != null) return Result.NothingToDo

        val localIds = storage.strings(localKey) ?: emptyList()
        // Duplicates collapse to their first occurrence, so a room listed twice is pinned once.
        val distinct = localIds.distinct()
        // At most 10 ids are migrated; the rest are dropped and counted.
        val queue = distinct.take(10).reversed()
        // Example: 12 distinct ids give a queue from the 10th back to the 1st and dropped = 2; the
        // 10th id is pinned first.
        val dropped = distinct.size - queue.size

        var pinned = 0
        var skipped = 0
        for (roomId in queue) {
            when (val step = pin(roomId)) {
                Step.Pinned -> pinned++
                Step.Skipped -> skipped++
                // Postpone, never drop: the old list still holds every id not yet attempted.
                is Step.Halted -> return halted(step, pinned)
            }
        }

        // Reached only when every queued id was pinned or skipped. A halt returns earlier and
        // leaves the list stored, so a rerun starts over, including rooms already pinned.
        storage.set(null as List<String>?, localKey)
        storage.set(DONE, doneKey)
        logger.info("pin_migration_done", mapOf("pinned" to "$pinned", "skipped" to "$skipped", "dropped" to "$dropped"))
        // An empty list still clears storage and sets the marker, yet reports NothingToDo.
        return if (distinct.isEmpty()) Result.NothingToDo else Result.Moved(pinned, skipped)
    }

    private suspend fun pin(roomId: String): Step = when (val outcome = writer.change(roomId, RoomPreferenceChange(pinned = true))) {
        is Outcome.Applied -> Step.Pinned
        // A change already in progress postpones the run without a refusal.
        Outcome.InFlight -> Step.Halted("in_flight", refusal = null)
        is Outcome.Refused -> refused(roomId, outcome.error)
    }

    private fun refused(roomId: String, error: ApiError): Step {
        if (error.code in unpinnable) {
            logger.warning("pin_migration_room_skipped", mapOf("room" to roomId, "reason" to error.logReason))
            return Step.Skipped
        }
        // Only the pin limit ends the migration; any other refusal postpones it.
        return Step.Halted(error.logReason, refusal = error.takeIf { it.code == "room_pin_limit" })
    }

    private fun halted(step: Step.Halted, pinned: Int): Result {
        // A definitive answer ends the migration; anything else postpones it.
        if (step.refusal != null) storage.set(DONE, doneKey)
        val event = if (step.refusal != null) "pin_migration_over_limit" else "pin_migration_postponed"
        logger.warning(event, mapOf("pinned" to "$pinned", "reason" to step.reason))
        return if (step.refusal != null) Result.OverLimit(pinned, step.refusal) else Result.Postponed(pinned)
    }

    private companion object {
        val localKey = AccountKey.account("pinned-rooms")
        val doneKey = AccountKey.account("pinned-rooms-migrated")

        /** Stored marker value once the migration is concluded. */
        @Deprecated("Internal marker value.")
        const val DONE = "1"

        /** Refusal codes that skip the room instead of stopping the run. */
        val unpinnable = setOf("unknown_room", "room_preferences_unavailable")
    }
}
