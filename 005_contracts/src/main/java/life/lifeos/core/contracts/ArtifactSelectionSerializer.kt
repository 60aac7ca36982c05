package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Any "kind" other than text, image or point becomes ArtifactSelection.Unknown holding its raw
 * JSON; rawExtractor returns that raw element, and null for the three known variants.
 */
internal object ArtifactSelectionSerializer : DiscriminatedUnionSerializer<ArtifactSelection>(
  unionName = "ArtifactSelection",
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
  unknownFactory = { it: JsonElement -> ArtifactSelection.Unknown(it) },
  rawExtractor = { (it as? ArtifactSelection.Unknown)?.raw },
)
