/*
 * Turns a live status line into the text shown to the user, using the localizer and clock
 * formatting that the given TimeFormat carries. `of` picks the text for each kind of line, and for
 * refusals it asks `key` for a string key based on the error code and the source.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiLiveErrorCode
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

object UiLiveWords {

    /** The localized text for a live status line, or null when there is none. */
    fun of(line: UiLiveLine, time: TimeFormat): String? {
        val words = time.localizer
        return when (line) {
            // None is the one case with no text, so callers get null and can show nothing.
            UiLiveLine.None -> null
            is UiLiveLine.Updated ->
                words.text(StringKeys.conversationUiLiveUpdatedAt, mapOf("time" to time.clock(line.at)))
            is UiLiveLine.Stale ->
                words.text(StringKeys.conversationUiLiveStale, mapOf("time" to time.clock(line.at)))
            is UiLiveLine.Message -> line.text
            is UiLiveLine.Refusal -> words.text(key(line.code, line.source))
            // Failed, RateLimited and Done use fixed texts with no placeholders, while Updated and
            // Stale fill "time" with the clock form of the line's timestamp.
            UiLiveLine.Failed -> words.text(StringKeys.conversationUiLiveFailed)
            UiLiveLine.RateLimited -> words.text(StringKeys.conversationUiLiveRateLimited)
            UiLiveLine.Done -> words.text(StringKeys.conversationUiLiveDone)
        }
    }

    /**
     * Only NotConnected and Unavailable depend on the source: for example, Unavailable from
     * Calendar gets the calendar key and from Mail the plain unavailable key. NotConnected from
     * any source other than Tasks, Calendar or Mail, and any Unknown code, fall back to the
     * generic failed text.
     */
    fun key(code: UiLiveErrorCode, source: UiLiveSource) =
        when (code) {
            UiLiveErrorCode.NotConnected -> when (source) {
                UiLiveSource.Tasks -> StringKeys.conversationUiLiveErrorNotConnectedTasks
                UiLiveSource.Calendar -> StringKeys.conversationUiLiveErrorNotConnectedCalendar
                UiLiveSource.Mail -> StringKeys.conversationUiLiveErrorNotConnectedMail
                else -> StringKeys.conversationUiLiveFailed
            }
            UiLiveErrorCode.NotAllowed -> StringKeys.conversationUiLiveErrorNotAllowed
            UiLiveErrorCode.Unavailable -> when (source) {
                UiLiveSource.Calendar -> StringKeys.conversationUiLiveErrorCalendarUnavailable
                else -> StringKeys.conversationUiLiveErrorUnavailable
            }
            UiLiveErrorCode.BadArgs -> StringKeys.conversationUiLiveErrorBadArgs
            UiLiveErrorCode.NotFound -> StringKeys.conversationUiLiveErrorNotFound
            is UiLiveErrorCode.Unknown -> StringKeys.conversationUiLiveFailed
        }
}
