/*
 * Ties group call start intents to one fixed ledger scope, so key and settle address the same
 * entry.
 */
package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.groupcalls.GroupCallIntents

/** Bind group-call start intents to an [IntentLedger]. */
class LedgerGroupCallIntents(private val ledger: IntentLedger) : GroupCallIntents {
    override fun key(roomId: String, media: CallMedia): String =
        ledger.key(SCOPE, intent(roomId, media))

    override fun settle(roomId: String, media: CallMedia) {
        ledger.settle(SCOPE, intent(roomId, media))
    }

    /**
     * For room r1 and a media whose raw value is v, the intent is r1:v. Each room and media pair
     * therefore gets its own key.
     */
    private fun intent(roomId: String, media: CallMedia) = "$roomId:${media.raw}"

    private companion object {
        const val SCOPE = "group-call-start"
    }
}
