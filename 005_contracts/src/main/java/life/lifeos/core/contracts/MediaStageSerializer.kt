/*
 * Builds the MediaStage serializer from the shared open-enum serializer, passing MediaStage.of as
 * decode and raw as rawOf.
 */
package life.lifeos.core.contracts

internal object MediaStageSerializer : OpenEnumSerializer<MediaStage>(
    serialName = "MediaStage",
    decode = MediaStage.Companion::of,
    rawOf = MediaStage::raw,
)
