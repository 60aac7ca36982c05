/*
 * Loads the signed-out preview of an organization invitation and turns it into a screen state. The
 * token goes to the auth API, and the expiry is formatted as a localized long date in the
 * context's zone. Any failure other than cancellation is wrapped as an ApiError, logged, and
 * mapped to Failed with a localized message and a retry flag.
 */
package life.lifeos.feature.login

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.OrganizationInvitationPreview
import life.lifeos.core.featurekit.message
import life.lifeos.core.format.ServerDate
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer

internal suspend fun LoginContext.invitationPreview(token: String): InvitationPreviewState =
    try {
        val preview = auth.organizationInvitationPreview(token)
        val expires = longDate(localizer, preview.expiresAt, zone)
        // An unparsed expiry still yields Loaded, with a null date and the raw value logged.
        if (expires == null) logger.warning("organization_invitation_expiry_unparsed", mapOf("raw" to preview.expiresAt))
        InvitationPreviewState.Loaded(preview, expires)
    } catch (cause: CancellationException) {
        // Rethrown so that coroutine cancellation is never reported as a failed preview.
        throw cause
    } catch (cause: Exception) {
        ApiError.wrap(cause).let { error ->
            logger.warning(
                "organization_invitation_preview_failed",
                mapOf("reason" to error.logReason, "signedIn" to "false"),
            )
            InvitationPreviewState.Failed(localizer.message(error), error.mayOfferRetry)
        }
    }

/** Formats a server date as a localized long date, or null when it doesn't parse. */
private fun longDate(localizer: Localizer, raw: String, zone: ZoneId): String? {
    val instant = ServerDate.parse(raw) ?: return null
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
        .withLocale(Locale.forLanguageTag(localizer.locale.rawValue))
        .withZone(zone).format(instant)
}
