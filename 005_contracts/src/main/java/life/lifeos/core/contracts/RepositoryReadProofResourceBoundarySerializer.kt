/*
 * Pairs the companion's of as the decoder with raw as the encoder, so unknown raw strings map to
 * Unknown.
 */
package life.lifeos.core.contracts

object RepositoryReadProofResourceBoundarySerializer : OpenEnumSerializer<RepositoryReadProofResourceBoundary>(
    "RepositoryReadProofResourceBoundary",
    RepositoryReadProofResourceBoundary.Companion::of,
    { value -> value.raw },
)
