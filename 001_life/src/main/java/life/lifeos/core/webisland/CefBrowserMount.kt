package life.lifeos.core.webisland

import java.awt.BorderLayout
import javax.swing.JPanel
import org.cef.browser.CefBrowser

/** Mount the browser's UI component into [container], moving it out of any previous parent. */
fun mountCefBrowser(browser: CefBrowser, container: JPanel) {
    val component = browser.uiComponent
    // Already mounted here; skip the remove, re-add and relayout.
    if (component.parent === container) return
    // A Swing component has one parent, so detach it and relayout the old parent.
    component.parent?.let { parent ->
        parent.remove(component)
        parent.revalidate()
    }
    // CENTER makes the browser fill the container.
    container.layout = BorderLayout()
    container.add(component, BorderLayout.CENTER)
    container.revalidate()
    container.repaint()
}

/** Remove the browser only while [container] still owns it. */
fun unmountCefBrowser(browser: CefBrowser, container: JPanel) {
    // Another container owns it now; leave that one alone.
    if (browser.uiComponent.parent !== container) return
    container.remove(browser.uiComponent)
    container.revalidate()
}
