package life.lifeos.feature.settings.sessions

import java.time.Instant

import life.lifeos.core.contracts.AuthSessionDevice
import life.lifeos.core.contracts.AuthSessionDeviceForm
import life.lifeos.core.contracts.AuthSessionDevicePlatform
import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** One sign-in, in words a person recognises rather than contract fields. */
data class SessionLabel(
    val icon: IconName,
    /** The device (or browser) — the headline, present on every row. */
    val title: String,
    /** Client and recency, or the online status for the current session. */
    val sub: String,
)

/**
 * How a sign-in session describes itself.
 *
 * Built from the device fields of the contract: a model, a platform, a
 * client and a recency. The network address and the location are not shown.
 */
fun sessionLabel(session: AuthSessionSummary, format: TimeFormat): SessionLabel {
    val texts = format.localizer
    val (title, client) = names(session.device, texts)
    /**
     * The current session always reads as online, whatever its recency. An unparseable
     * lastActiveAt yields null, so the sub line shows only the client, or is empty.
     */
    val activity = when {
        session.current -> texts.text(StringKeys.authSessionsOnline)
        else -> ServerDate.parse(session.lastActiveAt)?.let { activity(it, format) }
    }
    return SessionLabel(
        icon = icon(session.device),
        title = title,
        sub = listOfNotNull(client, activity).joinToString(SEPARATOR),
    )
}

private fun names(device: AuthSessionDevice?, texts: Localizer): Pair<String, String?> {
    val unknown = texts.text(StringKeys.authSessionsUnknownDevice)
    // A missing device still gets a title, so every row has a headline.
    if (device == null) return unknown to null
    // Application clients are identified by their operating system. What the
    // user owns is the phone or the laptop, not the app, so the model is the
    // headline and the client drops to the status line.
    if (device.platform !in APP_PLATFORMS) {
        // Browser sessions never get a client part. With neither browser nor operating system
        // known, the title falls back to the unknown-device text.
        return (browserName(device, texts) ?: unknown) to null
    }
    val app = device.os?.let {
        texts.text(StringKeys.authSessionsApp, mapOf("os" to it))
    }
    // Without a model, the app name becomes the title and the client is null, so it isn't repeated
    // on the sub line.
    val model = device.model ?: return (app ?: unknown) to null
    return model to app
}

private fun browserName(device: AuthSessionDevice, texts: Localizer): String? {
    val browser = device.browser
    val os = device.os
    return when {
        browser != null && os != null -> texts.text(
            StringKeys.authSessionsBrowserOnOs,
            mapOf("browser" to browser, "os" to os),
        )
        // A browser or an operating system alone is still worth showing.
        else -> browser ?: os
    }
}

private fun activity(moment: Instant, format: TimeFormat): String {
    val day = format.localDay(moment)
    val today = format.localDay(format.now)
    val time = mapOf("time" to format.clock(moment))
    return when {
        day == today -> format.localizer.text(StringKeys.authSessionsActiveToday, time)
        // Days are compared by local calendar day, not by 24 hours. A moment at 23:50 seen at
        // 00:10 the next day reads as yesterday.
        day == today.minusDays(1) -> format.localizer.text(StringKeys.authSessionsActiveYesterday, time)
        else -> format.localizer.text(
            StringKeys.authSessionsActiveOn,
            time + ("date" to format.dayMonth(moment)),
        )
    }
}

// The reported form decides first; without one, the platform does.
private fun icon(device: AuthSessionDevice?): IconName = when {
    // A reported form always wins over the platform. A null device, or one with no form on a
    // platform outside the phone set, gets the laptop icon.
    device?.form == AuthSessionDeviceForm.Phone -> IconName.DEVICE_PHONE
    device?.form == AuthSessionDeviceForm.Tablet -> IconName.DEVICE_TABLET
    device?.form == AuthSessionDeviceForm.Computer -> IconName.DEVICE_LAPTOP
    device != null && device.platform in PHONE_PLATFORMS -> IconName.DEVICE_PHONE
    else -> IconName.DEVICE_LAPTOP
}

private const val SEPARATOR = " \u00b7 "

/** Platforms where the user signed in to the app rather than a browser. */
private val APP_PLATFORMS = setOf(
    AuthSessionDevicePlatform.Ios,
    AuthSessionDevicePlatform.Android,
    AuthSessionDevicePlatform.Windows,
    AuthSessionDevicePlatform.Linux,
)

/** Phone when no form is known for the device. */
private val PHONE_PLATFORMS = setOf(AuthSessionDevicePlatform.Ios, AuthSessionDevicePlatform.Android)
