package com.taltevex.app.data

import com.taltevex.app.KeyValueStore
import com.taltevex.app.Platform
import okio.Path
import okio.Path.Companion.toPath
import java.nio.file.Files

/** A temp data folder with the repository built over it the way the program builds it. */
class RepositoryFixture(serverUrl: String = "http://127.0.0.1:9") {
    val base: Path = Files.createTempDirectory("taltevex-data").toString().toPath()
    val secrets = object : KeyValueStore {
        private val values = HashMap<String, String>()
        override fun set(key: String, value: String) { values[key] = value }
        override fun get(key: String): String? = values[key]
        override fun remove(key: String) { values.remove(key) }
    }
    val platform = object : Platform {
        override fun getBasePath(): Path = base
        override fun getPath(): Path = base / "projects"
        override fun getStore(): KeyValueStore = secrets
        override fun release() {}
        override suspend fun checkReadySuspend(): Boolean = true
    }
    val store = LocalStore(base)
    val session = SessionStore(base, serverUrl, secrets)
    val api = ApiClient({ session.state.value.server }, { session.state.value.token })
    val repository = SongRepository(platform, store, session, api)
}
