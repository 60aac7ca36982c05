package life.lifeos.core.contracts

/** Serializes [PushPlatform] as its raw wire string. */
object PushPlatformSerializer : OpenEnumSerializer<PushPlatform>(
    serialName = "PushPlatform",
    decode = PushPlatform::of,
    rawOf = PushPlatform::raw,
)
