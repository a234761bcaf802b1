/*
 * Keeps the signed-in session (server address, token and user) in a StateFlow and persists it to a
 * session.json file under the given path and to the secure store under "session-token". Until
 * loadSession runs, the state holds only the server URL passed to the constructor. Every public
 * change goes through saveSession, which publishes the new state first and then writes both stores
 * on the IO dispatcher.
 */
package com.taltevex.app.data

import com.taltevex.app.KeyValueStore
import com.taltevex.app.model.CurrentUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okio.FileSystem
import okio.Path
import okio.buffer

class SessionStore(
    path: Path,
    serverUrl: String,
    private val secureStore: KeyValueStore
) {
    private val fileSystem = FileSystem.SYSTEM
    private val sessionFile = path / "session.json"

    private val stateFlow = MutableStateFlow(
        SessionState(
            server = serverUrl
        )
    )

    val state: StateFlow<SessionState> = stateFlow.asStateFlow()

    /**
     * Named currentState for the JVM, because a Kotlin getState() would clash with the getter
     * generated for the state property.
     */
    @JvmName("currentState")
    fun getState(): StateFlow<SessionState> = state

    suspend fun loadSession() = withContext(Dispatchers.IO) {
        // A missing or undecodable file leaves the constructor's state untouched.
        if (!fileSystem.exists(sessionFile)) return@withContext
        val persisted = runCatching {
            TalteVexJson.json.decodeFromString(
                SessionState.serializer(),
                fileSystem.source(sessionFile).buffer().use { it.readUtf8() }
            )
        }.getOrNull() ?: return@withContext

        // The token is kept in the secure store, not in the session file
        val secureToken = runCatching { secureStore.get("session-token") }.getOrNull()
        // Whatever token the file held is replaced by the secure-store value, or by null if
        // reading it failed.
        stateFlow.value = persisted.copy(token = secureToken)
    }

    private suspend fun saveSession(session: SessionState) {
        // Published before any disk work, so collectors see the change even if the writes below
        // throw.
        stateFlow.value = session
        withContext(Dispatchers.IO) {
            if (session.token != null) {
                secureStore.set("session-token", session.token)
            } else {
                // Errors from removing the token are ignored, unlike errors from setting it.
                runCatching { secureStore.remove("session-token") }
            }
            sessionFile.parent?.let { fileSystem.createDirectories(it) }
            val tempFile = sessionFile.parent!! / "session.json.part"
            fileSystem.sink(tempFile).buffer().use { 
                it.writeUtf8(TalteVexJson.json.encodeToString(SessionState.serializer(), session))
            }
            // The state is written to a .part file and then moved over session.json, so the file
            // is replaced whole.
            fileSystem.atomicMove(tempFile, sessionFile)
        }
    }

    suspend fun signIn(serverUrl: String, token: String?, user: CurrentUser?) {
        saveSession(SessionState(serverUrl, token, user))
    }

    suspend fun updateServerUrl(serverUrl: String) {
        saveSession(stateFlow.value.copy(server = serverUrl))
    }

    /** The server address under the name the sign-in screen calls it by. */
    suspend fun updateToken(serverUrl: String) = updateServerUrl(serverUrl)

    suspend fun updateUser(user: CurrentUser?) {
        val s = stateFlow.value
        // Skips the write when signed out or when the new user equals the stored one.
        if (s.token == null || s.user == user) return
        saveSession(s.copy(user = user))
    }

    suspend fun clearSession() {
        saveSession(stateFlow.value.copy(token = null, user = null))
    }

    private companion object
}
