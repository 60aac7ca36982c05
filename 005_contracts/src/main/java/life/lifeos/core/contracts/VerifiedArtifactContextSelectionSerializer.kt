/*
 * Maps VerifiedArtifactContextSelection values through DiscriminatedUnionSerializer. It uses the
 * "kind" field to pick among three variants: "text", "image" and "point".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The unknown lambda wraps a raw JsonElement in VerifiedArtifactContextSelection.Unknown.
 * unknownRaw returns that element from an Unknown and null for any other variant.
 */
public object VerifiedArtifactContextSelectionSerializer : DiscriminatedUnionSerializer<VerifiedArtifactContextSelection>(serialName = "VerifiedArtifactContextSelection", discriminator = "kind", variants = listOf(
    UnionVariant.payload("text", life.lifeos.core.contracts.VerifiedArtifactContextSelectionText::class, life.lifeos.core.contracts.VerifiedArtifactContextSelectionText.serializer()),
    UnionVariant.payload("image", life.lifeos.core.contracts.VerifiedArtifactContextSelectionImage::class, life.lifeos.core.contracts.VerifiedArtifactContextSelectionImage.serializer()),
    UnionVariant.payload("point", life.lifeos.core.contracts.VerifiedArtifactPoint::class, life.lifeos.core.contracts.VerifiedArtifactPoint.serializer())
),
    unknown = { raw -> VerifiedArtifactContextSelection.Unknown(raw) },
    unknownRaw = { (it as? VerifiedArtifactContextSelection.Unknown)?.raw }
)
