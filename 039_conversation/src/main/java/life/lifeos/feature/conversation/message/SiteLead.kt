package life.lifeos.feature.conversation.message

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.format.ServerDate
import life.lifeos.core.webisland.ExternalLink

private const val SITE_LEAD_EVENT = "site_lead"
// The lead rides a typed artifact on the system message.
private const val SITE_LEAD_MIME = "application/vnd.lifeos.site-lead+json"
private const val SCHEMA_VERSION = 1.0

private const val NAME = "name"
private const val PHONE = "phone"
private const val PHONE_NORMALIZED = "phoneNormalized"
private const val PRODUCT = "product"
private const val COMMENT = "comment"
private val SHOWN_KEYS = listOf(NAME, PHONE, PRODUCT, COMMENT)
// Every field, phoneNormalized included, must be present as a string.
private val FIELD_KEYS = SHOWN_KEYS + PHONE_NORMALIZED
private val DIALABLE = Regex("""\+?[0-9]{3,20}""")

/** Unicode direction controls, stripped from all shown shared text so they
 *  cannot reorder how it renders. */
private val DIRECTION_CONTROLS = Regex("""[\u202A-\u202E\u2066-\u2069]""")

internal fun siteLeadContent(message: RoomMessage): SiteLeadContent {
    if (message.serviceEvent?.kind?.raw != SITE_LEAD_EVENT ||
        message.author.kind != RoomMessageAuthorKind.System
    ) return SiteLeadContent.NotLead
    // A site_lead system message whose artifact is missing or invalid falls back to its own text,
    // which is null when nothing visible remains.
    return leadOf(message) ?: SiteLeadContent.Fallback(shownText(message.text))
}

private fun leadOf(message: RoomMessage): SiteLeadContent.Lead? {
    // mime may carry parameters; compare the bare type only.
    val inline = message.artifacts
        ?.firstOrNull { it.mime.substringBefore(';').trim() == SITE_LEAD_MIME }
        ?.inlineText
    val lead = inline?.jsonObject() ?: return null
    // Schema gate: a missing, string or other version is not a lead. JSON numbers
    // are doubles, so compare by value, not toString.
    val version = lead["schemaVersion"] as? JsonPrimitive
    // A missing version also fails here, so version 1 and 1.0 both pass while "1" does not.
    if (version?.isString != false || version?.doubleOrNull != SCHEMA_VERSION) return null
    val siteUrl = lead.string("siteUrl") ?: return null
    val fields = lead["fields"] as? JsonObject ?: return null
    // An empty string still counts as present; visible content is judged after stripping below.
    if (FIELD_KEYS.any { fields.string(it) == null }) return null
    val shown = SHOWN_KEYS.associateWith { fields.string(it)?.let(::shownText) }
    // Nothing visible left in any field: not a lead.
    if (shown.values.all { it == null }) return null
    // The normalized number is only kept for dialing when it looks dialable.
    val phone = shown[PHONE]?.let { shown ->
        SiteLeadPhone(shown, fields.string(PHONE_NORMALIZED)?.takeIf { DIALABLE.matches(it) })
    }
    return SiteLeadContent.Lead(
        name = shown[NAME],
        phone = phone,
        product = shown[PRODUCT],
        comment = shown[COMMENT],
        site = siteOf(siteUrl),
        receivedAt = lead.string("receivedAt")?.let(ServerDate::parse)
            ?: ServerDate.parse(message.createdAt),
    )
}

private fun siteOf(siteUrl: String): SiteLeadSite? {
    if (siteUrl.isBlank()) return null
    // A URL that ExternalLink won't open shows as inert plain text.
    val link = ExternalLink.of(siteUrl)
        ?: return shownText(siteUrl)?.let { SiteLeadSite(shown = it, link = null) }
    val hostAndPath = link.url.removePrefix("https://").substringBefore('#').substringBefore('?')
        .replace(DIRECTION_CONTROLS, "")
    // A bare host drops its trailing slash; anything with a path is shown as is.
    return SiteLeadSite(
        shown = hostAndPath.removeSuffix("/").takeIf { it == link.host } ?: hostAndPath,
        link = link,
    )
}

private fun shownText(value: String): String? =
    value.replace(DIRECTION_CONTROLS, "").takeIf { it.isNotBlank() }

/**
 * Malformed JSON and valid JSON that is not an object both yield null.
 */
private fun String.jsonObject(): JsonObject? = try {
    Json.parseToJsonElement(this) as? JsonObject
} catch (e: SerializationException) {
    null
}

/**
 * Numbers, booleans, JSON null and nested values all read as absent.
 */
private fun JsonObject.string(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
