package life.lifeos.core.contracts

/** readable wire names ("direct" etc); an unrecognized category survives
 *  decode (forward-compat) and re-encodes identically. */
object PushCategorySerializer : OpenEnumSerializer<PushCategory>(
    "PushCategory",
    PushCategory::of,
    { it.raw },
)
