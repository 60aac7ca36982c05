package life.lifeos.feature.telegram.settings

/**
 * 通話列の状態。
 */
class CallsRowState(
    /** この端末で通話に触れるか。 */
    val available: Boolean,
    /** 着信を扱う状態にあるか。 */
    val enabled: Boolean,
    /** 全画面通知だけ blocked。 */
    val fullScreenBlocked: Boolean = false,
)
