/*
 * Runs the Gmail connect call and reduces its outcome to either nothing or one localized message:
 * thrown exceptions go through the services' failure reporting, while returned results map to
 * string keys.
 */
package life.lifeos.feature.mail.list

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices

/**
 * Connects a Gmail mailbox through the browser.
 * Returns null on success, otherwise the localized message to show.
 */
internal class MailConnect(private val services: MailServices) {

    suspend fun run(browser: ExternalBrowser, loginHint: String? = null): String? {
        val result = try {
            services.connectGmail(browser, loginHint)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being shown as a
            // connect failure.
            throw e
        } catch (e: Exception) {
            return services.localizer.message(services.failed("mail_connect_failed", e))
        }
        return refusal(result)?.let(services.localizer::text)
    }

    /**
     * Only Connected maps to null; any other result, including values not listed here, falls back
     * to the generic failure key.
     */
    private fun refusal(result: ConnectorResult) = when (result) {
        ConnectorResult.Connected -> null
        ConnectorResult.Uncertain -> StringKeys.nativeMailResultUncertain
        ConnectorResult.Denied -> StringKeys.mailResultDenied
        ConnectorResult.Expired -> StringKeys.mailResultExpired
        else -> StringKeys.mailResultFailed
    }
}
