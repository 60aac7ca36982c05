package life.lifeos.stubs.server

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.sin
import kotlin.time.Duration.Companion.seconds
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.artifacts.OggOpusEncoder
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.VoiceTranscriptState
import life.lifeos.core.featurekit.composer.VoiceLimits
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.MultipartForm.FilePart
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.mail.compose.DictationApi
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Voice notes in a chat and dictation in mail, through the program's own classes, against the local server's stand-in transcriber. */
class VoiceJobTest {
    private val mails = LinkedBlockingQueue<String>()

    @TempDir
    lateinit var dir: File

    /** One second at 48 kHz, recorded as the microphone does: a 440 Hz tone, or silence. */
    private fun take(name: String, loud: Boolean): File = File(dir, name).also { file ->
        val pcm = ByteArray(96_000)
        if (loud) for (i in 0 until 48_000) {
            val sample = (12_000 * sin(2 * Math.PI * 440 * i / 48_000)).toInt()
            pcm[2 * i] = sample.toByte()
            pcm[2 * i + 1] = (sample shr 8).toByte()
        }
        OggOpusEncoder.open(file, 32000).use { it.write(pcm, pcm.size); it.finish() }
    }

    @Test
    fun `a voice note reaches the other member with its transcript, and the agent of its room answers from the transcript`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val bobId = alice.messenger.people("bob").people.single().id
            val room = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "d-1", personId = bobId)).room.id
            val note = take("Voice note.ogg", loud = true)
            val artifact = alice.messenger.upload(room, "v-1", FilePart("file", note.name, "audio/ogg", note.readBytes()), null)
            alice.messenger.send(room, SendRoomMessage(attachmentIds = listOf(artifact.id), clientRequestId = "v-1", text = ""))

            val heard = bob.messenger.room(room).messages.single()
            assertEquals(artifact.id, MessageContent.of(heard).voiceAudio?.id)
            val voice = assertNotNull(heard.voice)
            assertEquals(VoiceTranscriptState.Ready, voice.state)
            assertTrue(voice.text.startsWith("[1.0 s of") && "silence" !in voice.text, voice.text)

            val main = alice.messenger.mainRoom().room.id
            val sent = alice.messenger.upload(main, "v-2", FilePart("file", note.name, "audio/ogg", note.readBytes()), null)
            val run = alice.messenger.send(main, SendRoomMessage(attachmentIds = listOf(sent.id), clientRequestId = "v-2", text = "")).execution!!.id
            val answer = withTimeout(15.seconds) {
                while (alice.messenger.room(main).messages.none { it.executionId == run }) delay(100)
                alice.messenger.room(main).messages.single { it.executionId == run }
            }
            assertTrue("“${voice.text}”" in answer.text, answer.text)
        }
    }

    @Test
    fun `mail dictation is offered, transcribes a take, and refuses what is not a recording`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val dictation = DictationApi(alice.api)
            assertEquals(VoiceLimits(maximumSeconds = 120.0, enabled = true), VoiceLimits.of(dictation.capability()))
            val silent = dictation.transcribe(take("quiet.ogg", loud = false)).text
            assertTrue(silent.startsWith("[1.0 s of silence:"), silent)

            val text = File(dir, "letter.ogg").apply { writeText("Dear Bob") }
            val refused = assertFailsWith<ApiError.Failure> { dictation.transcribe(text) }
            assertEquals("audio_unreadable", refused.failure.code)
        }
    }
}
