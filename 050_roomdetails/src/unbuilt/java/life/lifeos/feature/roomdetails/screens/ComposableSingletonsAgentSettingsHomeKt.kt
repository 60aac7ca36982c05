/*
 * Holds one composable RowScope lambda that draws a Chevron. It is stored in a property of a
 * singleton object, so every call to the getter returns the same lambda instance.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
internal object `ComposableSingletons$AgentSettingsHomeKt` {
  private val lambda1327654118: @Composable RowScope.() -> Unit = {
    Chevron()
  }

  /**
   * JvmName sets the method name the JVM sees, which differs from the Kotlin name
   * getLambda1327654118.
   */
  @JvmName(name = "getLambda\$_1327654118\$lifeos_features_room_details")
  internal fun getLambda1327654118(): @Composable RowScope.() -> Unit = lambda1327654118
}
