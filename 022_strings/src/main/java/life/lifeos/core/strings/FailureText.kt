/*
 * Turns a wire failure's JSON details into typed scalars and offers the localizer's failure text
 * as a plain function; Localizer later prints those scalars into the errors text.
 */
package life.lifeos.core.strings

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/** [Localizer.failureText] for callers that hold the localizer as a value. */
public fun failureText(
    localizer: Localizer,
    code: String,
    details: Map<String, FailureDetail> = emptyMap(),
): String = localizer.failureText(code, details)

/**
 * A wire failure's details as typed scalars; objects, arrays and nulls carry no text and are
 * dropped.
 */
public fun failureDetails(details: Map<String, JsonElement>): Map<String, FailureDetail> =
    details.mapNotNull { (name, element) ->
        val scalar = element as? JsonPrimitive ?: return@mapNotNull null
        // isString goes first because a quoted true or 5 would otherwise parse as a boolean or
        // number; JsonNull matches none of the three and is dropped, and the integer 5 becomes
        // Number(5.0).
        val detail = when {
            scalar.isString -> FailureDetail.String(scalar.content)
            scalar.booleanOrNull != null -> FailureDetail.Bool(scalar.booleanOrNull!!)
            scalar.doubleOrNull != null -> FailureDetail.Number(scalar.doubleOrNull!!)
            else -> return@mapNotNull null
        }
        name to detail
    }.toMap()

/**
 * This extension has the same JVM signature as failureDetails(Map) above, so it needs a different
 * JVM name to compile.
 */
@JvmName("failureDetailsOf")
public fun Map<String, JsonElement>.failureDetails(): Map<String, FailureDetail> = failureDetails(this)
