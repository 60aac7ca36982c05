/*
 * Adapts AppSettingsSection to OpenEnumSerializer, decoding with of and encoding raw.
 */
package life.lifeos.core.contracts

object AppSettingsSectionSerializer : OpenEnumSerializer<AppSettingsSection>(
    "AppSettingsSection",
    { AppSettingsSection.of(it) },
    { it.raw },
)
