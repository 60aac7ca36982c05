/*
 * What a menu-opening row shows: title, test tag, whether it opens, subtitle.
 */
package life.lifeos.feature.settings.hermes

internal class CeilingRow(val title: String, val testId: String, val enabled: Boolean, val sub: String? = null)
