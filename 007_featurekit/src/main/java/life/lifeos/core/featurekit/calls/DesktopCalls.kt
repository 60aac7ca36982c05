/*
 * Builds the desktop call media graph from a key-value store and a logger. One audio object and
 * one device set are created here. The one-to-one engine factory, the group media and the returned
 * devices all share them, so both kinds of call use the same device memory kept in the store.
 */
package life.lifeos.core.featurekit.calls

import life.lifeos.core.callmedia.DesktopCallAudio
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.callmedia.DesktopCallEngine
import life.lifeos.core.callmedia.DesktopCallKit
import life.lifeos.core.featurekit.DesktopCallMedia
import life.lifeos.core.featurekit.groupcalls.liveKitGroupCallMedia
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.KeyValueStore

/** Composition root for desktop audio/media providers. */
object DesktopCalls {
    internal fun media(store: KeyValueStore, logger: Logger): DesktopCallMedia {
        val audio = DesktopCallAudio(logger.child("call-audio"))
        val devices = DesktopCallDevices.create(
            memory = StoredDeviceMemory(store),
            logger = logger.child("call-devices"),
        )
        val kit = DesktopCallKit(
            devices = devices,
            audio = audio,
        )
        // The engine is a factory: each call passes its video tracks and logger and gets a new
        // engine over the same shared kit.
        return DesktopCallMedia(
            engine = { video, engineLogger ->
                DesktopCallEngine(
                    tracks = video,
                    kit = kit,
                    logger = engineLogger,
                )
            },
            group = liveKitGroupCallMedia(
                audio = audio,
                devices = devices,
                logger = logger.child("group-media"),
            ),
            devices = devices,
        )
    }
}
