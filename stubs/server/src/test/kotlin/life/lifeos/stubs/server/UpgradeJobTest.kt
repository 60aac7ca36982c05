package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.AppVersion
import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpdateStatus
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.session.AuthApi
import org.junit.jupiter.api.Test

/** The operator's minimum build and version, read by the program's own config source and enforced on its requests. */
class UpgradeJobTest {
    @Test
    fun `a minimum above the client's build forces its upgrade, and the server refuses its requests with the upgrade code`() = runBlocking {
        System.setProperty("lifeos.stub.minSupportedBuild", "linux=3")
        System.setProperty("lifeos.stub.minSupportedVersion", "android=1.7.0")
        try {
            StubServer(mail = LinkedBlockingQueue<String>()::put).use { server ->
                server.start(0)
                val contour = Contour("127.0.0.1", "lifeos-prod", origin = server.origin)
                val old = ClientIdentity("linux", "1.6.0", "2")
                val config = ClientConfigSource(OkHttpTransport(), RequestFactory(contour, old), Logger("test", MemoryLogSink())).refreshIfStale()
                val monitor = UpgradeMonitor().apply { enforce(config, old) }
                assertTrue(monitor.isUpgradeRequired)
                assertEquals(UpdateStatus.None, config.updateStatus(old.copy(build = "3")))
                assertEquals(UpdateStatus.Required(AppVersion("1.7.0", null)), config.updateStatus(ClientIdentity.android("1.6.0", "9")))

                val upgrade = UpgradeMonitor()
                val refused = assertFailsWith<ApiError> { AuthApi(OkHttpTransport(), RequestFactory(contour, old), upgrade).lookup("alice@example.test") }
                assertEquals(ApiError.UpgradeRequired, refused)
                assertTrue(upgrade.isUpgradeRequired)
            }
        } finally {
            System.clearProperty("lifeos.stub.minSupportedBuild")
            System.clearProperty("lifeos.stub.minSupportedVersion")
        }
    }
}
