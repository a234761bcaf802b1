package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltevex.app.AppContainer
import com.taltevex.app.signIn
import com.taltevex.app.data.AppException
import com.taltevex.app.data.AuthState
import com.taltevex.app.model.AuthResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Drives the sign-in screen: a username and password, or the deployment's
 * Telegram bot.
 *
 * A Telegram sign-in is confirmed by polling the nonce it was started with. When
 * the bot login has no account behind it yet, it comes back as a setup step
 * (`AuthState.Setup`) rather than a session, with a suggested username.
 *
 * Every path ends in [saveSession], which only stores the session if the request
 * has not been overtaken.
 */
class SignInViewModel(private val container: AppContainer) : ViewModel() {

    var username by mutableStateOf("")

    var password by mutableStateOf("")

    /**
     * Whether the `/login` button can be offered at all. Off until the server
     * reports that its Telegram bot is enabled.
     */
    var isTelegramAvailable by mutableStateOf(false)
        private set

    val hasSession: Boolean get() = container.config.hasSession

    /**
     * With a saved session, the field starts from the stored server. Otherwise it starts from the
     * configured base URL.
     */
    var server by mutableStateOf(
        if (container.config.hasSession) container.sessionStore.state.value.server
        else container.config.baseUrl
    )

    var isSubmitting by mutableStateOf(false)
        private set

    var error by mutableStateOf<String?>(null)
        private set

    /** A `/login` request is waiting on the deployment's bot for its token. */
    var isTelegramPending by mutableStateOf(false)
        private set

    /**
     * Set when a Telegram sign-in still needs an account; carries the username
     * the server suggested.
     */
    var authFailure by mutableStateOf<AuthState.Setup?>(null)
        private set

    private var nonce: String? = null
    private var pollJob: Job? = null
    private var requestJob: Job? = null

    /**
     * Bumped by every request and by [reset]. An answer that arrives for an older
     * id is dropped.
     */
    private var requestId = 0

    /** The deployment's signup page, opened when there is no account to sign into. */
    val signupUrl: String get() = "${normalizeServer()}/login?mode=signup"

    init {
        // Hidden by default; a failed probe keeps the button hidden.
        viewModelScope.launch {
            // Any exception from the probe is swallowed, so the button stays hidden.
            runCatching { container.apiClient.fetchTelegramInfo().enabled }
                .onSuccess { isTelegramAvailable = it }
        }
    }

    /**
     * Empty the screen and abandon any request or poll still in flight.
     */
    fun reset() {
        // Bumping the id first makes any late catch or finally of an abandoned request skip its
        // state writes, so they cannot undo this reset.
        requestId++
        requestJob?.cancel()
        requestJob = null
        pollJob?.cancel()
        pollJob = null
        nonce = null
        isTelegramPending = false
        authFailure = null
        isSubmitting = false
        error = null
        password = ""
    }

    /**
     * Surrounding spaces and any trailing slashes are removed, so " host// " becomes "host".
     */
    private fun normalizeServer(): String = server.trim().trimEnd('/')

    fun signIn() {
        if (isSubmitting) return
        // The username is checked for blank, but the password only for empty, because a password
        // may consist of spaces.
        if (username.isBlank() || password.isEmpty()) {
            error = "Enter your username and password"
            return
        }
        // A password sign-in supersedes any Telegram poll that is still running.
        pollJob?.cancel()
        isTelegramPending = false
        requestId++
        val id = requestId
        val polished = normalizeServer()
        isSubmitting = true
        error = null
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            try {
                // The store is pointed at the normalized server before the connection is reset and
                // the login call is made.
                container.sessionStore.updateToken(polished)
                container.connection.resetTimers()
                val auth = container.apiClient.login(username.trim(), password)
                saveSession(auth, polished, id)
            } catch (e: AppException) {
                if (id == requestId) error = e.message ?: "Could not reach the server"
            } finally {
                // Only the current request clears the flag, because a newer request has already
                // set it again and still owns it.
                if (id == requestId) isSubmitting = false
            }
        }
    }

    /**
     * Open the deployment's Telegram bot onto `/login`.
     *
     * The login URL is handed to `onUrl`, and the returned nonce is then polled
     * until the bot reports back.
     */
    fun startTelegramSignIn(onUrl: (String) -> Unit) {
        if (isSubmitting || isTelegramPending) return
        requestId++
        val id = requestId
        val polished = normalizeServer()
        isSubmitting = true
        error = null
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            try {
                container.sessionStore.updateToken(polished)
                container.connection.resetTimers()
                val start = container.apiClient.startTelegramLogin()
                nonce = start.nonce
                // Set before the URL is handed out. The finally below clears isSubmitting as soon
                // as polling has been launched, and from then on this flag alone blocks a second
                // start.
                isTelegramPending = true
                onUrl(start.url)
                // This call only launches the poll and returns, so the enclosing try does not wait
                // for the bot's answer.
                pollTelegramLogin(start.nonce, polished, id)
            } catch (e: AppException) {
                if (id == requestId) error = e.message
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException here, from onUrl or elsewhere in the start, is
                // reported as Telegram not being installed.
                if (id == requestId) {
                    error = "Install Telegram to sign in with it"
                    isTelegramPending = false
                }
            } finally {
                if (id == requestId) isSubmitting = false
            }
        }
    }

    /** Stores the session, unless the request has been cancelled or overtaken. */
    private suspend fun saveSession(auth: AuthResponse, polished: String, id: Int) {
        // Checked after the suspending login call, so a cancelled job never stores a session, even
        // when its id still matches.
        currentCoroutineContext().ensureActive()
        if (id != requestId) return
        container.authStore.signIn(polished, auth.token, auth.user)
    }

    private fun pollTelegramLogin(nonce: String, polished: String, id: Int) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                // Ask again every two seconds until the bot has answered.
                delay(2000)
                val auth = try {
                    container.apiClient.checkTelegramLogin(nonce)
                } catch (e: AppException) {
                    if (id == requestId) {
                        error = e.message
                        isTelegramPending = false
                    }
                    return@launch
                }
                // A stale `id` means the screen has moved on to another request.
                currentCoroutineContext().ensureActive()
                if (id != requestId) return@launch
                when (auth) {
                    is AuthState.SignedIn -> {
                        saveSession(auth.auth, polished, id)
                        return@launch
                    }
                    is AuthState.Setup -> {
                        // Prefill the suggested username only if nothing was typed.
                        authFailure = auth
                        isTelegramPending = false
                        if (username.isBlank()) username = auth.suggested
                        return@launch
                    }
                    // A null answer means the bot has not replied yet, so the loop waits and asks
                    // again.
                    null -> Unit
                }
            }
        }
    }

    /**
     * Finish the pending Telegram login with the typed username and password.
     */
    fun retryPendingLogin() {
        if (isSubmitting) return
        // This needs the nonce from an earlier Telegram start. Without one, the call does nothing.
        val nonce = nonce ?: return
        pollJob?.cancel()
        isTelegramPending = false
        requestId++
        val id = requestId
        val polished = normalizeServer()
        isSubmitting = true
        error = null
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            try {
                val auth = container.apiClient.finishTelegramLogin(
                    nonce, username.trim(), password
                )
                saveSession(auth, polished, id)
            } catch (e: AppException) {
                if (id == requestId) error = e.message
            } finally {
                if (id == requestId) isSubmitting = false
            }
        }
    }
}
