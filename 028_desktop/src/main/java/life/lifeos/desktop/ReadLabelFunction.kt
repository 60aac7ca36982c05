/*
 * Exposes DesktopComposition.readLabel as a no-argument function that returns its label.
 */
package life.lifeos.desktop

internal class ReadLabelFunction(
    private val composition: DesktopComposition,
) : () -> String {
    override fun invoke(): String = composition.readLabel()
}
