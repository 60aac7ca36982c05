/*
 * Holds one composable RowScope lambda that draws a Chevron. It is stored once in an object
 * property, so each call to the getter returns that same instance.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
internal object `ComposableSingletons$AgentSettingsScreenKt` {
  private val lambda1795924587: @Composable RowScope.() -> Unit = {
    Chevron()
  }

  /**
   * JvmName gives the getter a JVM-level name that carries the numeric suffix and a module tag,
   * separate from its Kotlin name.
   */
  @JvmName(name = "getLambda\$_1795924587\$lifeos_features_room_details")
  internal fun getLambda1795924587(): @Composable RowScope.() -> Unit = lambda1795924587
}
