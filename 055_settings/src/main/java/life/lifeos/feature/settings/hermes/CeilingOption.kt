/*
 * One menu entry: its value, shown title, test-tag suffix and optional note.
 */
package life.lifeos.feature.settings.hermes

internal class CeilingOption<T>(val id: T, val title: String, val testKey: String, val note: String? = null)
