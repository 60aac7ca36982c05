package life.lifeos.feature.settings.overview

/** Suspend callbacks that report the current state of the Overview switches. */
class OverviewSwitches(
    val hermes: suspend () -> Boolean = { false },
    val voiceMode: suspend () -> Boolean = { false },
)
