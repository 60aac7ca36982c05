package life.lifeos.feature.mail.list

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailOverview

/**
 * Runs a mail sign-in against [services] and reloads [overview] afterwards.
 */
internal class MailSignIn(
    private val services: MailServices,
    private val overview: MailOverview,
) {
  private val connect = MailConnect(services)

  /**
   * Signs [loginHint]'s account in (the default account when null) in the background, then
   * reloads the estate. The overview is held open for the duration and stopped afterwards,
   * whether the sign-in succeeded or not. A failure message, if any, is shown as a toast.
   */
  fun start(browser: ExternalBrowser, loginHint: String?): Job =
      services.signIns.launch {
        // Started outside the try, so the finally block runs only once start has returned.
        overview.start()
        try {
          val failure = connect.run(browser, loginHint)
          if (failure != null) services.toasts.show(failure)
          // Runs after a failed sign-in too, once its message has been shown.
          overview.refresh()
        } finally {
          // Also runs when connect throws or the job is cancelled, so each completed start gets
          // one stop.
          overview.stop()
        }
      }
}
