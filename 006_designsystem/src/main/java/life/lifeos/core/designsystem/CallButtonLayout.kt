/*
 * Three arrangement options for a call button, visible only inside this module.
 */
package life.lifeos.core.designsystem

internal enum class CallButtonLayout { Captioned, Compact, Icon }
