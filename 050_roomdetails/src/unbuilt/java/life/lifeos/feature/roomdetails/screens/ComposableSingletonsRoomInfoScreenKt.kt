/*
 * Holds two composable RowScope lambdas in separate properties. Both draw a Chevron, and each
 * getter returns its own fixed instance, so the two have identical bodies but distinct identities.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
internal object `ComposableSingletons$RoomInfoScreenKt` {
  private val lambda101404344: @Composable RowScope.() -> Unit = {
    Chevron()
  }

  private val lambda2018802294: @Composable RowScope.() -> Unit = {
    Chevron()
  }

  /**
   * Each getter's JvmName gives it a JVM method name that embeds its numeric suffix and a module
   * tag, differing from the Kotlin name.
   */
  @JvmName(name = "getLambda\$_101404344\$lifeos_features_room_details")
  internal fun getLambda101404344(): @Composable RowScope.() -> Unit = lambda101404344

  @JvmName(name = "getLambda\$_2018802294\$lifeos_features_room_details")
  internal fun getLambda2018802294(): @Composable RowScope.() -> Unit = lambda2018802294
}
