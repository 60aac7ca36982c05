/*
 * Records an outgoing call refused because another call holds the slot.
 */
@file:JvmName("CallSlotKt")

package life.lifeos.core.calls

import life.lifeos.core.contracts.CallMedia

fun CallCenter.refuseWhileOtherCall(roomId: String, media: CallMedia, peerName: String?) {
    val call = ActiveCall(
        callId = CallIdentifier.make(),
        roomId = roomId,
        media = media,
        incoming = false,
        peerName = peerName,
        phase = ActiveCall.Phase.Ended(CallEnd.Busy),
        camera = false,
    )
    // The call is stored as active already Ended with Busy, and nothing is connected or sent here.
    active = call
    logger.warning("call_refused", mapOf("reason" to "other_call_in_progress"))
}
