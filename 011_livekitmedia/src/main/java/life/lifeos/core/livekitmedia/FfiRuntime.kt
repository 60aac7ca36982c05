package life.lifeos.core.livekitmedia

import java.nio.file.Path

import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.livekitffi.FfiFailure
import life.lifeos.core.livekitffi.LiveKitFfi
import life.lifeos.core.observability.Logger

/**
 * Общее окружение для ссылок на комнату: устройства звонка, логгер и ядро LiveKit FFI.
 *
 * [ffi] загружается лениво, при первом обращении.
 */
class FfiRuntime(
    val devices: DesktopCallDevices,
    val logger: Logger,
) {
    /**
     * Ядро LiveKit FFI из каталога, заданного свойством [DIRECTORY_PROPERTY]; без свойства бросает
     * [FfiFailure]. Загружается только однажды.
     */
    val ffi: LiveKitFfi by
        lazy {
            // Read on first access, not at construction. A failed lazy initializer is not cached,
            // so a later access retries and picks up a property set afterwards.
            val directory =
                System.getProperty(
                    DIRECTORY_PROPERTY,
                ) ?: throw FfiFailure("native_missing", "-D$DIRECTORY_PROPERTY не задан")
            LiveKitFfi.load(Path.of(directory), logger)
        }

    private companion object {
        /** Системное свойство с каталогом, из которого загружается [LiveKitFfi]. */
        const val DIRECTORY_PROPERTY = "lifeos.livekit.dir"
    }
}
