/*
 * Holds a composable lambda that emits no UI when invoked.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable

internal val legalSettingsSectionLambda: @Composable () -> Unit = {}
