/*
 * Pairs a label string key with a test id.
 */
package life.lifeos.feature.artifactviewer

import life.lifeos.core.strings.StringKey

internal class RegionField(val label: StringKey, val testId: String)
