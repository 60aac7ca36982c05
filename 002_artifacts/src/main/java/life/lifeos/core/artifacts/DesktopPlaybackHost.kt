package life.lifeos.core.artifacts

import javax.swing.SwingUtilities

/** What playback needs on a Desktop host. */
class DesktopPlaybackHost(
    val outputs: AudioOutputs = LineAudioOutput,
    val dispatch: (() -> Unit) -> Unit = { block -> SwingUtilities.invokeLater { block() } },
    val nanos: () -> Long = System::nanoTime,
)
