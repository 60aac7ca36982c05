/*
 * Turns stalled media jobs and media provider incidents into localized MediaRow values for the
 * administration screen, each with a reason, a subject and ordered detail lines. Every string goes
 * through the Localizer with named tokens, and dates and counts are first formatted by
 * AdministrationFormat. Raw kind, status and failure codes become dynamic catalog keys that fall
 * back to generic unknown keys. Absent values are replaced by placeholder text inside the same
 * templates.
 */
package life.lifeos.feature.administration.media

import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaProviderIncident
import life.lifeos.core.contracts.StalledMediaJob
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationFormat

/**
 * Holds only the localizer and formatter, so one instance can build any number of rows in any
 * order.
 */
class MediaRowText(
    private val localizer: Localizer,
    private val format: AdministrationFormat,
) {
    /**
     * Resolves a key with no tokens; used to produce placeholder text where a value is absent.
     */
    private fun missing(key: StringKey): String = localizer.text(key)

    /**
     * The reason is the raw status run through the catalog lookup. Details come in a fixed order:
     * turn, account, room, expected-by, attempts. A null expectedBy puts the expected-by-missing
     * text into the date token.
     */
    fun stalled(job: StalledMediaJob): MediaRow = MediaRow(
        reason = localizer.text(
            StringKeys.administrationMediaStalledReason,
            mapOf("status" to status(job.status.raw)),
        ),
        subject = localizer.text(
            StringKeys.administrationMediaStalledSubject,
            mapOf("kind" to kind(job.kind), "date" to format.moment(job.createdAt)),
        ),
        details = listOf(
            localizer.text(StringKeys.administrationMediaTurn, mapOf("id" to job.id)),
            localizer.text(StringKeys.administrationMediaAccount, mapOf("id" to job.tenantId)),
            room(job.roomId),
            localizer.text(
                StringKeys.administrationMediaExpectedBy,
                mapOf(
                    "date" to (job.expectedBy
                        ?.let(format::moment)
                        ?: missing(StringKeys.administrationMediaExpectedByMissing)),
                ),
            ),
            localizer.text(
                StringKeys.administrationMediaAttempts,
                mapOf("attempts" to job.progress.revision),
            ),
        ),
    )

    /**
     * A null providerCode or null httpStatus both fall back to the same not-recorded text. A
     * present httpStatus is formatted as a count first.
     */
    fun incident(incident: MediaProviderIncident): MediaRow = MediaRow(
        reason = failure(incident.code),
        subject = localizer.text(
            StringKeys.administrationMediaIncidentSubject,
            mapOf("kind" to kind(incident.kind), "date" to format.moment(incident.at)),
        ),
        details = listOf(
            localizer.text(StringKeys.administrationMediaTurn, mapOf("id" to incident.turnId)),
            localizer.text(StringKeys.administrationMediaAccount, mapOf("id" to incident.tenantId)),
            room(incident.roomId),
            localizer.text(
                StringKeys.administrationMediaProviderCode,
                mapOf("code" to (incident.providerCode
                    ?: missing(StringKeys.administrationMediaNotRecorded))),
            ),
            localizer.text(
                StringKeys.administrationMediaHttpStatus,
                mapOf("status" to (incident.httpStatus?.let(format::count)
                    ?: missing(StringKeys.administrationMediaNotRecorded))),
            ),
            localizer.text(
                StringKeys.administrationMediaAttempts,
                mapOf("attempts" to format.count(incident.attempts)),
            ),
        ),
    )

    /**
     * An empty roomId is swapped for the room-missing text inside the room template, so the detail
     * line always appears.
     */
    private fun room(roomId: String): String = localizer.text(
        StringKeys.administrationMediaRoom,
        mapOf(
            "room" to roomId.ifEmpty {
                missing(StringKeys.administrationMediaRoomMissing)
            },
        ),
    )

    /**
     * A raw kind of x looks up media.kind.x. The raw value is still passed as the kind token when
     * the unknown fallback is chosen.
     */
    private fun kind(kind: MediaKind): String =
        catalogued("media.kind.${kind.raw}", StringKeys.mediaKindUnknown, "kind" to kind.raw)

    private fun status(raw: String): String =
        catalogued("media.status.$raw", StringKeys.mediaStatusUnknown, "status" to raw)

    private fun failure(code: String): String =
        catalogued("media.failure.$code", StringKeys.mediaFailureUnknown, "code" to code)

    // Uses the catalogued key when the localizer knows it, otherwise the fallback key.
    private fun catalogued(
        rawKey: String,
        unknown: StringKey,
        vararg tokens: Pair<String, Any?>,
    ): String {
        val key = StringKey(rawKey)
        // The same token map is passed whichever key is chosen.
        return localizer.text(if (localizer.contains(key)) key else unknown, tokens.toMap())
    }
}
