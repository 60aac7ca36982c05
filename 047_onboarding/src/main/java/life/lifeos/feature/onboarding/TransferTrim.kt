package life.lifeos.feature.onboarding

/** A trim result: [kept] of [total], counted in [unit]. */
data class TransferTrim(val unit: TrimUnit, val kept: Int, val total: Int)
