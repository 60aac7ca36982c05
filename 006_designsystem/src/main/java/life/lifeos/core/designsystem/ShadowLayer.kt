package life.lifeos.core.designsystem

/**
 * One token-sourced shadow layer on an elevated surface: its colour token, offsets, blur, spread,
 * and whether it is inset.
 */
data class ShadowLayer(
  val color: ColorToken,
  val x: Float,
  val y: Float,
  val blur: Float,
  val spread: Float,
  val inset: Boolean,
)
