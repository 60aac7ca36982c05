/*
 * Builds the serializer for UiAction by handing DiscriminatedUnionSerializer the "type" key and a
 * table of tagged variants. Six tags pair a class with its generated serializer. The
 * "shareLocation" tag instead maps to the single object UiAction.ShareLocation.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement
import kotlin.collections.listOf

/**
 * The unknown lambda wraps a raw JsonElement in UiAction.Unknown. unknownRaw returns that element
 * for Unknown values and null for every other action.
 */
object UiActionSerializer : DiscriminatedUnionSerializer<UiAction>(
    serialName = "UiAction",
    discriminator = "type",
    variants = listOf(
        UnionVariant.payload("toAssistant", UiActionToAssistant::class, UiActionToAssistant.serializer()),
        UnionVariant.payload("openUrl", UiActionOpenUrl::class, UiActionOpenUrl.serializer()),
        UnionVariant.payload("set", UiActionSet::class, UiActionSet.serializer()),
        UnionVariant.payload("reset", UiActionReset::class, UiActionReset.serializer()),
        UnionVariant.payload("run", UiActionRun::class, UiActionRun.serializer()),
        UnionVariant.singleton("shareLocation", UiAction.ShareLocation),
        UnionVariant.payload("custom", UiActionCustom::class, UiActionCustom.serializer()),
    ),
    unknown = { it: JsonElement -> UiAction.Unknown(it) },
    unknownRaw = { (it as? UiAction.Unknown)?.raw },
)
