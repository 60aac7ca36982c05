package life.lifeos.core.network

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

const val LATEST_VERSION_KIND = "latest_version"

const val MIN_SUPPORTED_VERSION_KIND = "min_supported_version"

/** Platforms that carry version thresholds. */
val versionedPlatforms: Set<String> = setOf("ios", "android")

/**
 * Per-platform thresholds for [kind]. An absent or null payload supplies
 * none. A payload that is not an object supplies none and adds [kind] to
 * [ignored]; a defective platform entry is skipped and also adds [kind] to
 * [ignored].
 */
fun versionThresholds(
    field: JsonElement?,
    kind: String,
    ignored: MutableSet<String>,
): Map<String, AppVersion> {
    // A missing or null payload counts as no thresholds and is not reported in ignored.
    if (field == null || field is JsonNull) return emptyMap()
    val platforms = field as? JsonObject
    if (platforms == null) {
        ignored += kind
        return emptyMap()
    }
    return buildMap {
        for ((platform, value) in platforms) {
            val threshold = appVersion(value)
            if (threshold == null) {
                // Good platforms are still kept; since ignored is a set, several bad entries add
                // kind only once.
                ignored += kind
                continue
            }
            put(platform, threshold)
        }
    }
}

/** One threshold's `{ version, build }` body, or null when it is defective. */
private fun appVersion(value: JsonElement): AppVersion? {
    val fields = value as? JsonObject ?: return null
    // The version must be a JSON string; a bare number such as 2 makes the entry defective.
    val version = (fields["version"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        ?: return null
    // An absent or null build gives a null build, but a build that is not an exact Int rejects the
    // whole entry.
    val build = fields["build"]?.takeIf { it !is JsonNull }?.let { exactInt(it) ?: return null }
    return AppVersion.parse(version, build)
}

/**
 * Exact integer from a non-string JSON number, or null when it is a string,
 * fractional, or outside the `Int` range.
 */
private fun exactInt(raw: JsonElement): Int? {
    val primitive = raw as? JsonPrimitive ?: return null
    if (primitive.isString) return null
    val number = primitive.doubleOrNull ?: return null

    // For example, 42.0 gives 42, while 42.5 and 3e10 give null.
    return number.takeIf { it % 1.0 == 0.0 && it in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble() }?.toInt()
}
