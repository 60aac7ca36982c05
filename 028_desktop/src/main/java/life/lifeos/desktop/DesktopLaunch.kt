/*
 * Carries the platform, app names, paths and log sink that DesktopStartup.launch resolves, plus
 * the caller's zonePinned flag.
 */
package life.lifeos.desktop

import life.lifeos.core.observability.LogSink
import life.lifeos.desktop.host.AppLocations
import life.lifeos.desktop.host.AppNames
import life.lifeos.desktop.host.DesktopOs

class DesktopLaunch(
    val os: DesktopOs,
    val names: AppNames,
    val locations: AppLocations,
    val sink: LogSink,
    val zonePinned: Boolean,
)
