package life.lifeos.feature.calendarartifact

import life.lifeos.core.strings.StringKey

/**
 * The seam the editor submits a reviewed edit through. Returns a
 * failure string key, or null on success.
 */
fun interface EditSubmission {
    /**
     * Null means success; any non-null value is a string key naming the failure.
     */
    fun submit(edit: EventEdit): StringKey?
}
