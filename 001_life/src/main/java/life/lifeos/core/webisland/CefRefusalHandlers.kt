/*
 * Installs handlers that keep a CEF page from opening dialogs, menus or downloads. install sends
 * refusals and file-dialog events to a host, while installQuiet is for hostless pages.
 */
package life.lifeos.core.webisland

import org.cef.CefClient

/**
 * Registers the refusal handlers on a CEF client: JS dialogs and downloads are refused,
 * context menus are suppressed, and file dialogs report to the host.
 */
internal object CefRefusalHandlers {

    fun install(client: CefClient, host: CefIslandHost) {
        // Dialog and download refusals share the host's refusals object, so both kinds are
        // reported to the same place.
        client.addJSDialogHandler(DialogRefusal(host.refusals))
        client.addDownloadHandler(DownloadRefusal(host.refusals))
        client.addContextMenuHandler(ContextMenu)
        client.addDialogHandler(CefFileDialogs(host::notify))
    }

    /**
     * The reduced set for pages without a host: context menus are suppressed and downloads
     * refused without reporting anywhere.
     */
    fun installQuiet(client: CefClient) {
        client.addContextMenuHandler(ContextMenu)
        client.addDownloadHandler(DownloadRefusal(null))
    }
}
