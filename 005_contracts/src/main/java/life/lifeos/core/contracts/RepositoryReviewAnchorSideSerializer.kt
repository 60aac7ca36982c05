/*
 * Connects sides to OpenEnumSerializer, decoding with of and encoding each value's raw string.
 */
package life.lifeos.core.contracts

public object RepositoryReviewAnchorSideSerializer : OpenEnumSerializer<RepositoryReviewAnchorSide>(
    serialName = "RepositoryReviewAnchorSide",
    decode = RepositoryReviewAnchorSide::of,
    rawOf = { it.raw },
)
