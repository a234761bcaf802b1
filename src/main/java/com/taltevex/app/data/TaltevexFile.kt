/*
 * Encrypts a file into a container of a 64-byte header followed by fixed-size blocks, and decrypts
 * it back. Each block is sealed or opened by ProjectCrypto.containerBlock using the header and the
 * block's index. buildHeader creates the header for encryption, and parseHeader validates it on
 * decryption. Both directions stream through Okio buffers on the IO dispatcher, check for
 * cancellation before each block, zero plaintext arrays after use, and delete the output file on
 * any failure.
 */
package com.taltevex.app.data

import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okio.Buffer
import okio.FileSystem
import okio.Path
import okio.buffer

object TaltevexFile {
  /**
   * Plaintext is cut into blocks of 256 KiB, and the last block holds whatever remains.
   */
  private const val BLOCK_BYTES = 262144
  private const val HEADER_BYTES = 64
  private const val TAG_BYTES = 16
  /**
   * The plaintext length may be at most 8 GiB, and parseHeader also rejects a length of zero.
   */
  private const val MAX_LENGTH = 8589934592L

  private val magic = byteArrayOf(72, 73, 84, 78, 79, 84, 65, 6)
  private val fileSystem: FileSystem = FileSystem.SYSTEM
  /**
   * Each access builds a new exception.
   */
  private val invalid get() = DataException("This Quillpad project is damaged or its encrypted content was modified.")

  fun isEncrypted(path: Path): Boolean {
    val size = fileSystem.metadata(path).size ?: 0L
    // A file shorter than the magic cannot be a container, so this returns false without opening
    // it.
    if (size < magic.size) return false
    return fileSystem.source(path).buffer().use { it.readByteArray(magic.size.toLong()).contentEquals(magic) }
  }

  // Header layout: magic, block size, plaintext length, then 44 random bytes (64 bytes in total).
  fun buildHeader(length: Long): ByteArray {
    // Empty files cannot be encrypted. The header takes 8 + 4 + 8 + 44 = 64 bytes, which matches
    // HEADER_BYTES.
    require(length in 1..MAX_LENGTH)
    return Buffer().apply {
      write(magic)
      writeIntLe(BLOCK_BYTES)
      writeLongLe(length)
      write(ProjectCrypto.randomBytes(44))
    }.readByteArray()
  }

  private fun parseHeader(bytes: ByteArray): Long {
    val buffer = Buffer().write(bytes)
    if (!buffer.readByteArray(magic.size.toLong()).contentEquals(magic) || buffer.readIntLe() != BLOCK_BYTES) throw invalid
    val length = buffer.readLongLe()
    if (length !in 1..MAX_LENGTH) throw invalid
    return length
  }

  suspend fun encryptFile(input: Path, output: Path) = withContext(Dispatchers.IO) {
    require(input != output)
    val length = fileSystem.metadata(input).size ?: throw invalid
    val header = buildHeader(length)
    // The context is captured here so the loop inside the use lambdas can check for cancellation.
    val context = coroutineContext
    var index = 0L
    var written = 0L
    try {
      fileSystem.source(input).buffer().use { source ->
        fileSystem.sink(output).buffer().use { sink ->
          sink.write(header)
          while (written < length) {
            context.ensureActive()
            // For example, 600,000 bytes produce blocks of 262,144, 262,144 and 75,712 bytes.
            val blockLength = min(BLOCK_BYTES.toLong(), length - written)
            val plain = source.readByteArray(blockLength)
            try {
              val block = ProjectCrypto.containerBlock(header, index, plain, encrypt = true)
              index++
              if (block.size != plain.size + TAG_BYTES) throw invalid
              sink.write(block)
            } finally { plain.fill(0) }
            written += blockLength
          }
          // If the input grew after its size was read, the extra bytes make encryption fail
          // instead of being dropped.
          if (!source.exhausted()) throw invalid
        }
      }
    } catch (exception: Throwable) {
      fileSystem.delete(output, mustExist = false)
      throw exception
    }
  }

  suspend fun decryptFile(input: Path, output: Path) = withContext(Dispatchers.IO) {
    require(input != output)
    val context = coroutineContext
    try {
      fileSystem.source(input).buffer().use { source ->
        val header = source.readByteArray(HEADER_BYTES.toLong())
        val length = parseHeader(header)
        // For example, a length of 600,000 gives 3 blocks and an expected size of 64 + 600,000 +
        // 48 = 600,112 bytes.
        val blocks = (length + BLOCK_BYTES - 1) / BLOCK_BYTES
        val expected = HEADER_BYTES + length + blocks * TAG_BYTES
        val actual = fileSystem.metadata(input).size
        if (actual != expected) throw invalid
        fileSystem.sink(output).buffer().use { sink ->
          var index = 0L
          var written = 0L
          while (written < length) {
            context.ensureActive()
            val blockLength = min(BLOCK_BYTES.toLong(), length - written).toInt()
            val cipher = source.readByteArray(blockLength + TAG_BYTES.toLong())
            // The index must follow the same order used during encryption.
            val plain = ProjectCrypto.containerBlock(header, index, cipher, encrypt = false)
            index++
            try { if (plain.size != blockLength) throw invalid; sink.write(plain) } finally { plain.fill(0) }
            written += blockLength
          }
          if (!source.exhausted()) throw invalid
        }
      }
    } catch (exception: Throwable) {
      fileSystem.delete(output, mustExist = false)
      // Any other error, such as a short read, is reported as a damaged project.
      if (exception is CancellationException || exception is DataException) throw exception
      throw invalid
    }
  }
}
