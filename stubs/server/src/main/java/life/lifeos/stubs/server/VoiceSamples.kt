// Local stand-in for the voice samples of the voice-mode settings: no speech service can be had, so
// each voice's sample is a short tone of its own pitch, made as a WAV file. The program plays
// samples fetched over HTTPS only, so they are served by a small HTTPS server of their own when
// `-Dlifeos.stub.samples=<PKCS12 keystore>` names a key for 127.0.0.1 (store password "stubpass");
// the program then trusts that file (`-Djavax.net.ssl.trustStore=<file>
// -Djavax.net.ssl.trustStorePassword=stubpass`). Without it, the voices carry no sample.
package life.lifeos.stubs.server

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.PI
import kotlin.math.sin

internal object VoiceSamples {
    /** Mono 16-bit PCM at 16 kHz: [hertz] for [seconds]. */
    fun tone(hertz: Double, seconds: Double = 0.8, rate: Int = 16000): ByteArray {
        val count = (seconds * rate).toInt()
        val wav = ByteBuffer.allocate(44 + count * 2).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + count * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(count * 2)
        for (i in 0 until count) wav.putShort((sin(2 * PI * hertz * i / rate) * 8000).toInt().toShort())
        return wav.array()
    }

    /** Serves `/voice-samples/<voice>.wav` for the voices in [pitches] over HTTPS; answers the origin. */
    fun serve(keystore: File, pitches: Map<String, Double>): String {
        val password = "stubpass".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, password) } }
        val context = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers, null, null)
        }
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(context)
        server.createContext("/voice-samples/") { exchange ->
            val body = pitches[exchange.requestURI.path.substringAfterLast('/').removeSuffix(".wav")]?.let(::tone)
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.use { out -> out.write(it) } }
            exchange.close()
        }
        server.start()
        return "https://127.0.0.1:${server.address.port}"
    }
}
