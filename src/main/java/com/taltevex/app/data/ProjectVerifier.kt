/*
 * Signs and verifies a project's file inventory, which maps file names to sizes and SHA-256
 * hashes. On export, signInventory wraps the inventory with a certificate and a signature. On
 * import, parseInventory checks the certificate against the root key, then checks the inventory
 * signature. checkInventory then compares the signed inventory with digests computed from the
 * files. The Encoding helpers supply the message prefixes and digests that both paths must build
 * identically.
 */
package com.taltevex.app.data

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString
import okio.FileSystem
import okio.HashingSink
import okio.Path
import okio.blackholeSink
import okio.buffer

/**
 * The key is only requested when signing, so the default that throws still lets an instance
 * without a key verify projects.
 */
class ProjectVerifier(
    private val signingKey: suspend () -> ProjectSigningKey = {
        throw DataException("Connect to Tunebox once to enable protected project export.")
    },
    private val rootCheck: (ByteArray, ByteArray) -> Boolean = ProjectCrypto::verifyRoot,
) {
    companion object Encoding {
        /**
         * The two different prefixes stop a certificate signature from verifying as an inventory
         * signature, and the reverse.
         */
        fun signerMessage(body: String) = "taltevex-project-signer-v1\n$body".encodeToByteArray()
        fun inventoryMessage(body: String) = "taltevex-project-v5\n$body".encodeToByteArray()
        fun decodeHexFixed(value: String, bytes: Int): ByteArray {
            // Only lowercase hex of the exact length passes, for example 128 characters for 64
            // bytes.
            require(value.length == bytes * 2 && value.all { it in '0'..'9' || it in 'a'..'f' })
            return value.decodeHex().toByteArray()
        }
        fun digestOf(bytes: ByteArray) = ProjectFileDigest(
            bytes.size.toLong(),
            bytes.toByteString().sha256().hex(),
        )

        fun digestFile(path: Path) = ProjectFileDigest(
            checkNotNull(FileSystem.SYSTEM.metadata(path).size) { "Missing project file" },
            HashingSink.sha256(blackholeSink()).use { hash ->
                FileSystem.SYSTEM.source(path).buffer().use { source -> source.readAll(hash) }
                hash.hash.hex()
            },
        )
    }

    fun extractPublicKey(certificate: ProjectCertificate): ByteArray {
        require(certificate.body.encodeToByteArray().size <= 4_096)
        // The root signature is checked before the body is parsed, so unverified JSON is never
        // decoded.
        require(rootCheck(
            Encoding.signerMessage(certificate.body),
            Encoding.decodeHexFixed(certificate.signature, 64),
        ))
        val body = SongMatcher.json.decodeFromString<ProjectCertificateBody>(certificate.body)
        require(body.version == 1 && body.purpose == "taltevex-project-signer" && body.owner.isNotBlank())
        return Encoding.decodeHexFixed(body.publicKey, 32)
    }

    suspend fun signInventory(files: Map<String, ProjectFileDigest>): String {
        val key = signingKey()
        try {
            val publicKey = extractPublicKey(key.certificate)
            val body = SongMatcher.json.encodeToString(ProjectInventory(1, files))
            val signature = ProjectCrypto.sign(key.secret, Encoding.inventoryMessage(body))
            // Verifying the fresh signature with the certificate's key confirms that the secret
            // matches the certificate.
            check(ProjectCrypto.verify(publicKey, Encoding.inventoryMessage(body), signature))
            return SongMatcher.json.encodeToString(
                ProjectSignature(key.certificate, body, signature.toByteString().hex()),
            )
        } finally {
            // The secret is zeroed even when signing throws.
            key.secret.fill(0)
        }
    }

    // Any failure, including each require, is reported as one DataException.
    fun parseInventory(signedJson: String?): Map<String, ProjectFileDigest> = try {
        require(signedJson != null && signedJson.encodeToByteArray().size <= 65_536)
        val signed = SongMatcher.json.decodeFromString<ProjectSignature>(signedJson)
        val publicKey = extractPublicKey(signed.certificate)
        require(ProjectCrypto.verify(
            publicKey,
            Encoding.inventoryMessage(signed.body),
            Encoding.decodeHexFixed(signed.signature, 64),
        ))
        val inventory = SongMatcher.json.decodeFromString<ProjectInventory>(signed.body)
        require(inventory.version == 1 && "project.json" in inventory.files && inventory.files.size <= 129)
        inventory.files
    } catch (_: Exception) {
        throw DataException("This project was modified or its signature is invalid. Export it again from Tunebox.")
    }

    fun checkInventory(signedJson: String?, computed: Map<String, ProjectFileDigest>) {
        // Map equality fails on any added, missing or changed file.
        if (parseInventory(signedJson) != computed)
            throw DataException("This project was modified or its signature is invalid. Export it again from Tunebox.")
    }

}
