/*
 * Supplies OpenEnumSerializer with a serial name, ClientEventPlatform::of for string-to-value and
 * raw for value-to-string.
 */
package life.lifeos.core.contracts

public object ClientEventPlatformSerializer : OpenEnumSerializer<ClientEventPlatform>(
    "ClientEventPlatform",
    ClientEventPlatform::of,
    { it.raw },
)
