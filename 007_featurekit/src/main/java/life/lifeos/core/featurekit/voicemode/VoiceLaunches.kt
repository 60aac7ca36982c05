package life.lifeos.core.featurekit.voicemode

import kotlin.time.Duration
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import life.lifeos.core.contracts.VoiceModeTrigger

/**
 * 流 内 语音 接力 请令 的 单槽。[request] 发 令；[take] 仅 由 目标房 取走 其 触发因；
 * [awaitTaken] 限时 内 未被取 则 收回。
 */
public class VoiceLaunches {

    private val mutable: MutableStateFlow<VoiceLaunch?> = MutableStateFlow(null)
    public val pending: StateFlow<VoiceLaunch?> = mutable.asStateFlow()

    public fun request(launch: VoiceLaunch) {
        // A new request overwrites any pending one, since the slot holds at most one launch.
        mutable.value = launch
    }

    // 仅 吞给 自家房：非本房 不动 令(留 待 也)。
    public fun take(roomId: String): VoiceModeTrigger? {
        val launched: VoiceLaunch = mutable.value ?: return null
        val taken: VoiceLaunch? = launched.takeIf { launch -> launch.roomId == roomId }
        // compareAndSet clears the slot only if no newer request replaced it after the read;
        // losing that race returns null.
        return if (taken != null && mutable.compareAndSet(taken, null)) taken.trigger else null
    }

    public fun clear() {
        mutable.value = null
    }

    public suspend fun awaitTaken(launch: VoiceLaunch, within: Duration): Boolean {
        val taken: Boolean = withTimeoutOrNull(within) {
            // Any change away from this exact instance, such as clear() or a newer request, counts
            // as taken.
            mutable.first { it !== launch }
            true
        } ?: false
        // 超时 未取：仅 当 令 仍 为 本单 时 清掉。
        if (!taken) mutable.compareAndSet(launch, null)
        return taken
    }
}
