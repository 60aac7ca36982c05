/*
 * Gives OpenEnumSerializer the serial name, AppSettingsTab::of as the parser and raw as the string
 * form.
 */
package life.lifeos.core.contracts

public object AppSettingsTabSerializer : OpenEnumSerializer<AppSettingsTab>(
    "AppSettingsTab", AppSettingsTab::of, { it.raw },
)
