package life.lifeos.feature.scenarios.rules

import java.time.Instant

import life.lifeos.core.contracts.ScheduleRunOutcome
import life.lifeos.core.format.ServerDate

/** Active/paused chip + case-insensitive search over name/agent/group. */
fun ScenarioBoard.visible(chip: ScenarioChip, query: String): List<ScenarioEntry> {
    // Whitespace and case are ignored; a blank query keeps everything the chip admits.
    val term = query.trim().lowercase()
    return entries.filter { entry ->
        if (!chip.admits(entry)) return@filter false
        if (term.isEmpty()) return@filter true
        entry.searchable.contains(term)
    }
}

/** Schedule name, agent name and, for group sources, the room title, lowercased. */
private val ScenarioEntry.searchable: String
    get() {
        // Only group sources add a room title; null parts are skipped.
        val room = (source as? ScenarioSource.Group)?.room?.title
        return listOfNotNull(schedule.name, source.agentName, room)
            .joinToString(" ")
            .lowercase()
    }

/** A scenario's last fire, when it has one. */
private val ScenarioEntry.lastRunAt: Instant?
    get() = (schedule.lastRun?.postedAt ?: schedule.lastRunAt)?.let(ServerDate::parse)

/** Only the ones that actually fired, newest first, at most [limit]. */
fun ScenarioBoard.recentRuns(limit: Int): List<ScenarioEntry> =
    entries.filter { it.lastRunAt != null }
        .sortedByDescending { it.lastRunAt }
        .take(limit)

/**
 * Any one of three signals counts as failure: an Error outcome, status "error", or a non-empty
 * error text.
 */
fun ScenarioEntry.lastRunFailed(): Boolean =
    schedule.lastRun?.outcome == ScheduleRunOutcome.Error ||
        schedule.lastStatus == "error" ||
        !schedule.lastError.isNullOrEmpty()
