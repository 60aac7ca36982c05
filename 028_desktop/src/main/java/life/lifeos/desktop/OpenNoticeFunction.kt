/*
 * Wraps NoticeClicks.open as a function value; title and body may be null and are passed on as
 * given.
 */
package life.lifeos.desktop

import life.lifeos.desktop.notify.NoticeClicks

internal class OpenNoticeFunction(
    private val clicks: NoticeClicks,
) : (String?, String?) -> Unit {
    override fun invoke(
        title: String?,
        body: String?,
    ) {
        clicks.open(title, body)
    }
}
