/*
 * Gives OpenEnumSerializer AppClientPlatform.of as its decoder and each value's raw text.
 */
package life.lifeos.core.contracts

object AppClientPlatformSerializer : OpenEnumSerializer<AppClientPlatform>(
    serialName = "AppClientPlatform",
    decode = { AppClientPlatform.of(it) },
    rawOf = { it.raw },
)
