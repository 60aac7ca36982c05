package life.lifeos.feature.settings.artifact

import life.lifeos.core.strings.StringKey

/** One option of a device-local choice surface — the persisted [value] with its [title] key. */
class DeviceOption(val value: String, val title: StringKey)
