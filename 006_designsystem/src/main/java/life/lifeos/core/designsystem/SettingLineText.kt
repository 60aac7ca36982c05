package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** A row's own words. */
@Immutable
class SettingLineText(val label: String, val sub: String? = null)
