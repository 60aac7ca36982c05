package life.lifeos.feature.workspacepreparation

import java.time.Instant

import life.lifeos.core.sync.Sleeper

/** Injected sleeper and time source. */
class PreparationClock(
    val sleeper: Sleeper,
    val now: () -> Instant,
)
