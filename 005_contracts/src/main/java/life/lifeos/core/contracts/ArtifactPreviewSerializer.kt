/*
 * Describes the ArtifactPreview union keyed by a "state" field: "none" and "pending" name fixed
 * objects, while "image", "text" and "unavailable" name payload classes with their own
 * serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The last two lambdas wrap any JSON element in Unknown, and give back a raw element only for
 * Unknown, null for every other variant.
 */
object ArtifactPreviewSerializer : DiscriminatedUnionSerializer<ArtifactPreview>(
    "ArtifactPreview",
    "state",
    listOf(
        UnionVariant.singleton("none", ArtifactPreview.Absent),
        UnionVariant.singleton("pending", ArtifactPreview.Pending),
        UnionVariant.payload("image", ArtifactPreviewImage::class, ArtifactPreviewImage.serializer()),
        UnionVariant.payload("text", ArtifactPreviewText::class, ArtifactPreviewText.serializer()),
        UnionVariant.payload("unavailable", ArtifactPreviewUnavailable::class, ArtifactPreviewUnavailable.serializer()),
    ),
    { it: JsonElement -> ArtifactPreview.Unknown(it) },
    { it: ArtifactPreview -> (it as? ArtifactPreview.Unknown)?.raw },
)
