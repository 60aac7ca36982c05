package life.lifeos.core.calls

/** The coarse stage of a foreign call, as fed to [ForeignCallSteps]. */
enum class ForeignCallStage { None, Ringing, Live }
