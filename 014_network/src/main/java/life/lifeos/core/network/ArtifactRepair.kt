package life.lifeos.core.network

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger

/**
 * Keeps one malformed artifact from taking the whole page down with it.
 *
 * Each artifact is decoded on its own. A healthy one passes through
 * untouched; a repairable one gets its failing fields replaced with
 * fallbacks; one without an id, or still undecodable after the repair, is
 * dropped.
 *
 * Nothing gets through quietly. Every repaired and every dropped artifact is
 * recorded for [report] to log.
 */
class ArtifactRepair {
    /**
     * Never cleared, so each report call logs everything recorded since this instance was created.
     */
    private val reports = mutableListOf<Report>()

    /** Rewrites every artifact list reachable in [element], leaving the rest of the tree untouched. */
    fun walk(element: JsonElement): JsonElement =
        when (element) {
            is JsonObject ->
                JsonObject(
                    element.mapValues { (key, value) ->
                        if (key in ARTIFACT_LISTS && value is JsonArray) artifacts(value) else walk(value)
                    },
                )
            is JsonArray -> JsonArray(element.map(::walk))
            else -> element
        }

    fun report(logger: Logger) {
        for (report in reports) {
            if (report.dropped) {
                logger.error(report.event, report.fields)
            } else {
                logger.warning(report.event, report.fields)
            }
        }
    }

    /**
     * Dropped entries vanish from the list; the survivors keep their order.
     */
    private fun artifacts(elements: JsonArray): JsonArray = JsonArray(elements.mapNotNull(::artifact))

    private fun artifact(element: JsonElement): JsonElement? {
        // A healthy artifact is returned as it came, so only broken ones go through the field
        // checks.
        if (decodes(element)) return element

        // It already failed once, so from here on nothing is trusted: not the
        // shape, not the types, not which fields are present.
        val obj = element as? JsonObject ?: return dropped(id = null, reason = "not_object")
        // Only a non-blank JSON string counts; a numeric id drops the artifact. The id also seeds
        // fallbacks such as name.
        val id =
            (obj["id"] as? JsonPrimitive)?.takeIf { it.isString && it.content.isNotBlank() }?.content
                ?: return dropped(id = null, reason = "no_id")

        // Only the fields that fail their check are replaced; an accepted
        // field is never touched.
        val drifted = FIELDS.filterNot { it.accepts(obj[it.name]) }
        // Replacements override the same keys, and keys outside FIELDS are kept. A bytes value of
        // "42" as a string becomes 42; "abc" or 1.5 becomes 0.
        val repaired =
            JsonObject(
                obj + drifted.associate { field -> field.name to field.fallback(obj[field.name], id) },
            )

        // Only FIELDS are repaired, so a failure in any other field still drops the artifact.
        if (!decodes(repaired)) return dropped(id, reason = "undecodable")

        // Reached only with at least one replaced field, since an unchanged object would fail the
        // same decode again.
        reports += Report("artifact_repaired", mapOf("artifact" to id, "fields" to drifted.joinToString(",") { it.name }), dropped = false)
        return repaired
    }

    private fun dropped(
        id: String?,
        reason: String,
    ): JsonElement? {
        reports += Report("artifact_dropped", mapOf("artifact" to (id ?: "unknown"), "reason" to reason), dropped = true)
        return null
    }

    /**
     * kotlinx serialization failures extend IllegalArgumentException; any other exception
     * propagates out of walk.
     */
    private fun decodes(element: JsonElement): Boolean =
        try {
            contractJson.decodeFromJsonElement(RoomArtifact.serializer(), element)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    /** A field of an artifact: a check of its value and a replacement, built from the artifact id, for a value that fails it. */
    private class Field(
        val name: String,
        val accepts: (JsonElement?) -> Boolean,
        val fallback: (JsonElement?, String) -> JsonElement,
    )

    private class Report(
        val event: String,
        val fields: Map<String, String>,
        val dropped: Boolean,
    )

    private companion object {
        /**
         * Matched at any depth, and only when the value is an array; any other value under these
         * keys is walked normally.
         */
        val ARTIFACT_LISTS = setOf("artifacts", "materials")

        // The fields the subtypes read and the value each falls back to.
        // Checked against the type, not just presence.
        val FIELDS: List<Field> =
            listOf(
                Field(
                    "bytes",
                    accepts = { it is JsonPrimitive && !it.isString && it.longOrNull != null },
                    fallback = { raw, _ -> JsonPrimitive((raw as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L) },
                ),
                text("kind") { "file" },
                text("mime") { "application/octet-stream" },
                text("name") { id -> id },
                text("presentation") { "requested" },
                Field("preview", accepts = { it != null }, fallback = { _, _ -> JsonObject(mapOf("state" to JsonPrimitive("none"))) }),
                text("sha256") { "" },
                text("source") { "unknown" },
            )

        // A string field whose replacement is derived from the artifact id.
        fun text(
            name: String,
            fallback: (String) -> String,
        ): Field = Field(
            name = name,
            accepts = { it is JsonPrimitive && it.isString },
            fallback = { _, id -> JsonPrimitive(fallback(id)) },
        )
    }
}
