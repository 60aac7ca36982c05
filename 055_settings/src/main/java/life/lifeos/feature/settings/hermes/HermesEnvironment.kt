package life.lifeos.feature.settings.hermes

import life.lifeos.core.featurekit.IntentLedger

/** The environment this feature reads and writes under, named at the seam. */
class HermesEnvironment(
    val enabled: suspend () -> Boolean,
    val context: suspend () -> HermesSessionContext,
    val ledger: IntentLedger,
)
