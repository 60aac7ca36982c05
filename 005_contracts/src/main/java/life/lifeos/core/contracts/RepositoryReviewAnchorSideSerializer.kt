package life.lifeos.core.contracts

/**
 * Decoding uses of, which maps unrecognised strings to Unknown.
 */
public object RepositoryReviewAnchorSideSerializer : OpenEnumSerializer<RepositoryReviewAnchorSide>(
    name = "RepositoryReviewAnchorSide",
    fromRaw = RepositoryReviewAnchorSide::of,
    raw = { it.raw },
)
