package life.lifeos.core.contracts

/** Open-enum [KSerializer] for [HermesAvailableAgentReach]. */
object HermesAvailableAgentReachSerializer : OpenEnumSerializer<HermesAvailableAgentReach>(
    "HermesAvailableAgentReach",
    HermesAvailableAgentReach.Companion::of,
    { it.raw },
)
