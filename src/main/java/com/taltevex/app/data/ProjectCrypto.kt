/*
 * Wraps native routines for key-pair creation, signing, verification and per-block container
 * encryption or decryption, adding SecureRandom seeds and random bytes.
 */
package com.taltevex.app.data

import java.security.SecureRandom

object ProjectCrypto {
    fun generateKeyPair(): ByteArray {
        val seed = ByteArray(32).also(SecureRandom()::nextBytes)
        return try {
            // A result other than 96 bytes makes check throw IllegalStateException.
            keyPair(seed).also { check(it.size == 96) }
        } finally {
            // Runs even when the native call or check throws, so the 32-byte seed is always
            // zeroed.
            seed.fill(0)
        }
    }

    fun randomBytes(size: Int): ByteArray =
        ByteArray(size).also(SecureRandom()::nextBytes)

    external fun verifyRoot(message: ByteArray, signature: ByteArray): Boolean
    external fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean
    external fun sign(secret: ByteArray, message: ByteArray): ByteArray
    external fun containerBlock(header: ByteArray, index: Long, data: ByteArray, encrypt: Boolean): ByteArray
    private external fun keyPair(seed: ByteArray): ByteArray
}
