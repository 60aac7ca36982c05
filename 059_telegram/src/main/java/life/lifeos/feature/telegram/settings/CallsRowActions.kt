package life.lifeos.feature.telegram.settings

/**
 * 通話列の子ハンドラ束。
 *
 * @property select 通話を扱うかを選ぶ。
 * @property openLicenses ライセンス画面を開く。
 * @property openFullScreenSettings 通話の全画面通知だけ blocked の時の誘導先。既定は何もしない。
 */
class CallsRowActions(
    val select: (Boolean) -> Unit,
    val openLicenses: () -> Unit,
    val openFullScreenSettings: () -> Unit = {},
)
