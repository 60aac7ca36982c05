/*
 * Builds the desktop Telegram call voice from one NtgLibraryHolder, whose loader reads the
 * directory property and loads the library from that path. The device catalog, the DeviceChoice
 * and the media factory all receive that same holder, so they all work with one loaded library.
 * The saved device choice lives in memory and reaches the factory through the DesktopCallDevices
 * list.
 */
package life.lifeos.core.telegramcallsmedia

import java.nio.file.Path
import life.lifeos.core.callmedia.CallDeviceMemory
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegramcallsmedia.ntg.DeviceChoice
import life.lifeos.core.telegramcallsmedia.ntg.NtgCallsMediaFactory
import life.lifeos.core.telegramcallsmedia.ntg.NtgDeviceCatalog
import life.lifeos.core.telegramcallsmedia.ntg.NtgFailure
import life.lifeos.core.telegramcallsmedia.ntg.NtgLibraries
import life.lifeos.core.telegramcallsmedia.ntg.NtgLibraryHolder

/**
 * Telegram call voice on desktop: `libntgcalls` from the directory in [NtgLibraries.DIRECTORY_PROPERTY],
 * loaded once on first use, with the devices the library lists, remembered in [memory].
 */
fun desktopTelegramCallVoice(memory: CallDeviceMemory, logger: Logger): TelegramCallVoice {
    val ntgLogger = logger.child("ntgcalls")
    val library = NtgLibraryHolder(ntgLogger) {
        // Without the property there is no directory to look in, which reads as a missing library.
        val directory = System.getProperty(NtgLibraries.DIRECTORY_PROPERTY)
            ?: throw NtgFailure(0, NtgLibraries.MISSING, NtgLibraries.DIRECTORY_PROPERTY)
        NtgLibraries.load(Path.of(directory), ntgLogger)
    }
    // The same devices instance goes both into the returned voice and into DeviceChoice, so a
    // device picked through the voice is the one the factory's calls open.
    val devices = DesktopCallDevices.create(memory, NtgDeviceCatalog(library), logger.child("telegram-call-devices"))
    return TelegramCallVoice(NtgCallsMediaFactory(library, DeviceChoice(devices, library), ntgLogger), devices)
}
