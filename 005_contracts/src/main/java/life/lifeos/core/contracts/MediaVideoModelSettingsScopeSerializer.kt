/*
 * Converts scopes to and from their raw strings, reading unrecognised strings as Unknown.
 */
package life.lifeos.core.contracts

/**
 * Reading goes through of; writing uses raw.
 */
object MediaVideoModelSettingsScopeSerializer : OpenEnumSerializer<MediaVideoModelSettingsScope>(
    "MediaVideoModelSettingsScope",
    MediaVideoModelSettingsScope.Companion::of,
    { it.raw },
)
