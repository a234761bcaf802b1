/*
 * Supplies a ProjectVerifier whose signing key is resolved through key(). That call reads or
 * creates a 64-byte device secret in the platform store and pairs it with a certificate whose
 * public key matches it. Certificates come from disk first, by device key and then by account, and
 * from the ApiClient only when neither file matches. Lookups run one at a time under a mutex on
 * the IO dispatcher and need a signed-in session.
 */
package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.basePath
import com.taltevex.app.store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.ByteString.Companion.toByteString
import okio.FileSystem
import okio.Path

class ProjectCertificateManager(
    private val storage: Platform,
    private val certificateService: ApiClient,
    private val sessionStore: SessionStore,
    verifier: (ByteArray, ByteArray) -> Boolean = ProjectCrypto::verifyRoot,
) {
    /**
     * Held for all of key(), so concurrent callers cannot each generate and store a different
     * secret or race on the certificate files.
     */
    private val mutex = Mutex()

    /**
     * Given a reference to key() rather than a key, so no key material is loaded when the manager
     * is built.
     */
    private val signer = ProjectVerifier(
        signingKey = ::key,
        rootCheck = verifier,
    )

    fun getSigner(): ProjectVerifier = signer

    suspend fun wipeKey() {
        // Zeroes the secret from a fresh key() call, which still needs a signed-in session and may
        // create and store a key if none exists.
        key().secret.fill(0)
    }

    // Loads or creates the device signing key and makes sure a matching certificate
    // is cached both per account and per device key.
    private suspend fun key(): ProjectSigningKey = mutex.withLock {
        withContext(Dispatchers.IO) {
            val session = sessionStore.getState().value
            // Checked before any key is read or generated, so a signed-out caller gets a
            // DataException and nothing is written.
            if (!session.signedIn) throw DataException(
                "Sign in to export a protected Tunecraft project."
            )

            val secret = storage.store.get("project-signing-key-v1")?.let {
                ProjectVerifier.decodeHexFixed(it, 64)
            } ?: run {
                // The generated buffer is cut to its first 64 bytes and zeroed in finally, whether
                // or not storing the copy succeeds.
                val seed = ProjectCrypto.generateKeyPair()
                try {
                    val freshSecret = seed.copyOfRange(0, 64)
                    storage.store.set("project-signing-key-v1", freshSecret.toByteString().hex())
                    freshSecret
                } finally {
                    seed.fill(0)
                }
            }
            try {
                // Bytes 32 to 63 of the secret act as the public key, naming the device file and
                // being checked against every certificate.
                val publicKey = secret.copyOfRange(32, 64)
                // The account file name is the SHA-256 hex of server and username joined by a
                // newline; user!! throws if the session has no user, which reaches the catch
                // below.
                val userHash = "${session.server}\n${session.user!!.username}"
                    .encodeToByteArray().toByteString().sha256().hex()
                val userCert = storage.basePath
                    .resolve("project-certificates").resolve("$userHash.json")
                val deviceCert = storage.basePath
                    .resolve("project-certificates").resolve("devices")
                    .resolve("${publicKey.toByteString().hex()}.json")
                val fileSystem = FileSystem.SYSTEM

                // readCertificate yields null for a missing, unreadable or mismatching file, so
                // the next source is tried in turn.
                val certificate = readCertificate(fileSystem, publicKey, deviceCert)
                    ?: readCertificate(fileSystem, publicKey, userCert)
                    ?: run {
                        try {
                            certificateService.fetchProjectCertificate(publicKey.toByteString().hex())
                        } catch (e: NoServerConnectionException) {
                            throw DataException(
                                "Connect to Tunecraft once to enable protected project export on this device."
                            )
                        }.also { downloaded ->
                            require(runCatching { signer.extractPublicKey(downloaded).contentEquals(publicKey) }.getOrDefault(false)) {
                                "Connect to your account at app.tunecraft.example once to certify project saving on this device."
                            }
                            writeCertificate(fileSystem, userCert, downloaded)
                        }
                    }
                // Writes the certificate into the device file when that file is missing or no
                // longer matches, so the next call finds it first.
                if (readCertificate(fileSystem, publicKey, deviceCert) == null) {
                    writeCertificate(fileSystem, deviceCert, certificate)
                }
                ProjectSigningKey(secret, certificate)
            } catch (t: Throwable) {
                // Any failure after the secret is loaded zeroes it before rethrowing.
                secret.fill(0)
                throw t
            }
        }
    }

    /**
     * Returns the certificate only when it decodes and its extracted key equals publicKey; read,
     * JSON and extraction errors give null.
     */
    private fun readCertificate(
        fileSystem: FileSystem,
        publicKey: ByteArray,
        path: Path,
    ): ProjectCertificate? {
        return runCatching {
            val certificate = SongMatcher.json.decodeFromString(
                ProjectCertificate.serializer(), fileSystem.read(path) { readUtf8() },
            )
            signer.extractPublicKey(certificate).contentEquals(publicKey).let {
                if (it) certificate else null
            }
        }.getOrNull()
    }

    private fun writeCertificate(
        fileSystem: FileSystem,
        path: Path,
        certificate: ProjectCertificate,
    ) {
        path.parent!!.let(fileSystem::createDirectories)
        val temp = path.parent!!.resolve("${path.name}.part")
        // Writing to a sibling .part file and then moving it means no reader sees a half-written
        // certificate; for devices/X.json the temporary file is devices/X.json.part.
        fileSystem.write(temp) {
            writeUtf8(SongMatcher.json.encodeToString(ProjectCertificate.serializer(), certificate))
        }
        fileSystem.atomicMove(temp, path)
    }
}
