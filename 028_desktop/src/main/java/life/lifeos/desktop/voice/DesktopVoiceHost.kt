package life.lifeos.desktop.voice

import java.nio.file.Path

import life.lifeos.core.sync.KeyValueStore
import life.lifeos.desktop.host.DesktopOs

/**
 * The desktop pieces a voice engine is built from: the active OS, where the
 * models are rooted, and the device's settings store.
 */
class DesktopVoiceHost(
    val os: DesktopOs,
    val models: Path,
    val store: KeyValueStore,
)
