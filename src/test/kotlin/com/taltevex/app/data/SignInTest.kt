package com.taltevex.app.data

import com.taltevex.app.secure.JsonFileSecretStore
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SignInTest {
    private fun session(server: StubServer) = SessionStore(
        server.dataDir.resolve("app").toOkioPath(), server.url,
        JsonFileSecretStore(server.dataDir.resolve("app/secrets.json")),
    )

    // Joined as AppContainer joins them: the client reads server and token from the session.
    private fun client(session: SessionStore) =
        ApiClient({ session.state.value.server }, { session.state.value.token })

    @Test
    fun signsInRestoresAndSignsOut() = runBlocking<Unit> {
        StubServer().use { server ->
            val session = session(server)
            val api = client(session)
            val auth = api.login("ann", "secret")
            session.signIn(server.url, auth.token, auth.user)
            assertTrue(session.state.value.signedIn)
            assertEquals("ann", api.getCurrentUser().username)

            // A new start reads the stored session back, token included.
            val restored = session(server).also { it.loadSession() }
            assertTrue(restored.state.value.signedIn)
            assertEquals("ann", client(restored).getCurrentUser().username)

            api.logout()
            session.clearSession()
            assertFalse(session.state.value.signedIn)
            // The server forgot the token: the restored copy now gets a 401.
            assertFailsWith<NonRetryableException> { client(restored).getCurrentUser() }
        }
    }

    @Test
    fun wrongPasswordIsReportedAsWrongCredentials() = runBlocking<Unit> {
        StubServer().use { server ->
            val api = client(session(server))
            api.login("ann", "secret")
            val error = assertFailsWith<ApiException> { api.login("ann", "other") }
            assertEquals("Incorrect username, email or password", error.message)
        }
    }
}
