package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.calls.CallSlot
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.network.ApiClient
import life.lifeos.core.sync.SyncHub

/** The signed-in client's parts for group calls. */
class GroupCallsParts(
    val api: ApiClient,
    val hub: SyncHub,
    val intents: IntentLedger,
    /** `null` disables group calls. */
    val media: GroupCallMedia?,
    /** Any other call kind's slot; idle by default. */
    val otherKinds: CallSlot = CallSlot.idle,
)
