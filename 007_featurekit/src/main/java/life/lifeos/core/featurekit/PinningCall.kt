/*
 * Suspending function object that pins a message through the messenger's pin extension and returns
 * the resulting room pins; it takes the room id first and the message id second.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.contracts.RoomPins
import life.lifeos.core.sync.pin

class PinningCall(
    private val appServices: AppServices,
) : suspend (String, String) -> RoomPins {
    override suspend fun invoke(
        roomId: String,
        messageId: String,
    ): RoomPins =
        appServices.messenger.pin(roomId, messageId)
}
