/*
 * Picks the ArtifactSelection variant from the JSON "kind" value (text, image or point) and hands
 * it to that class's generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The unknown lambda wraps unmatched JSON whole in Unknown; unknownRaw returns that stored
 * element, or null for any other variant.
 */
internal object ArtifactSelectionSerializer : DiscriminatedUnionSerializer<ArtifactSelection>(
  serialName = "ArtifactSelection",
  discriminator = "kind",
  variants = listOf(
    UnionVariant.payload(
      "text",
      ArtifactSelectionText::class,
      ArtifactSelectionText.serializer(),
    ),
    UnionVariant.payload(
      "image",
      ArtifactSelectionImage::class,
      ArtifactSelectionImage.serializer(),
    ),
    UnionVariant.payload(
      "point",
      ArtifactSelectionPoint::class,
      ArtifactSelectionPoint.serializer(),
    ),
  ),
  unknown = { it: JsonElement -> ArtifactSelection.Unknown(it) },
  unknownRaw = { (it as? ArtifactSelection.Unknown)?.raw },
)
