package life.lifeos.core.featurekit.composer

import androidx.compose.runtime.Composable

/** Desktop has no device location. */
val deviceLocationAvailable: Boolean = false

/** No location on desktop, so there is nothing to remember. */
@Composable
fun rememberDeviceLocation(): DeviceLocation? = null
