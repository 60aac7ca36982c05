/*
 * Desktop camera capture offers no launcher: it always returns null.
 */
package life.lifeos.core.featurekit.composer

import androidx.compose.runtime.Composable

import life.lifeos.core.featurekit.device.PickerLaunch

@Composable
fun rememberCameraCapture(target: AttachmentTarget): PickerLaunch? = null
