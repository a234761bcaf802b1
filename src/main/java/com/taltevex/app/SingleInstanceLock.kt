/*
 * Keeps one process as owner of a directory by holding a file lock there, and lets later launches
 * hand their file arguments to that owner over a loopback socket. acquire either takes the lock,
 * opens a server socket on a free port and publishes port, process id and a random token in an
 * endpoint file, or reads that file and connects to the owner until a deadline. The owner's daemon
 * thread checks the token, waits for an activation listener, answers with its pid, then takes a
 * bare activation or a filtered argument list and acknowledges it. Arguments and activations that
 * arrive before listeners exist are held under a shared monitor and replayed when the listeners
 * are set.
 */
package com.taltevex.app

import com.taltevex.app.data.ProjectFileKind
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.PosixFilePermissions
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Instances are made only by acquire, which has already taken the file lock and bound the server
 * socket passed in here; close releases all of them.
 */
internal class SingleInstanceLock private constructor(
    private val directory: Path,
    private val lockChannel: FileChannel,
    private val fileLock: FileLock,
    private val serverSocket: ServerSocket,
    private val token: String,
) : Closeable {
    /**
     * Makes close act once and tells the accept loop to stop.
     */
    private val closed = AtomicBoolean(false)
    /**
     * Guards onActivate, activationPending, argumentListener and queuedArgs.
     */
    private val monitor = Object()
    /**
     * Counted down by the first non-null setOnActivate or by close; the server waits on it before
     * answering a client.
     */
    private val readyLatch = CountDownLatch(1)
    private var onActivate: (() -> Unit)? = null
    /**
     * Set by an activate() that finds no listener, so setOnActivate can replay it; several such
     * calls collapse into one replay.
     */
    private var activationPending = false
    private var argumentListener: ((List<String>) -> Unit)? = null
    /**
     * Bounded at MAX_QUEUED_ARGS, with the oldest entries dropped first.
     */
    private val queuedArgs = mutableListOf<String>()
    /**
     * Volatile so close, on another thread, can close the connection being served and unblock its
     * reads.
     */
    @Volatile private var currentSocket: Socket? = null

    /**
     * Swaps the listener and drains the queue in one locked step, then calls the listener outside
     * the monitor; setting null keeps queued arguments for the next listener.
     */
    fun setListener(listener: ((List<String>) -> Unit)?) {
        val pending = synchronized(monitor) {
            argumentListener = listener
            if (listener == null) {
                emptyList()
            } else {
                queuedArgs.toList().also { queuedArgs.clear() }
            }
        }
        if (pending.isNotEmpty()) listener?.invoke(pending)
    }

    fun deliverArgs(args: List<String>) {
        // Invalid entries are dropped one by one rather than rejecting the whole list, and at most
        // MAX_ARGS are kept.
        val safeArgs = args
            .filter { it.length in 1..8_192 && ProjectFileKind.hasKnownExtension(it) }
            .take(MAX_ARGS)
        if (safeArgs.isEmpty()) return
        val listener = synchronized(monitor) {
            argumentListener ?: run {
                queuedArgs += safeArgs
                // With 30 queued and 16 new, the list reaches 46 and the 14 oldest are removed,
                // leaving 32.
                while (queuedArgs.size > MAX_QUEUED_ARGS) queuedArgs.removeAt(0)
                null
            }
        }
        listener?.invoke(safeArgs)
    }

    /**
     * Replays at most one pending activation; clearing the listener later does not re-arm
     * readyLatch, since a latch cannot be reset.
     */
    fun setOnActivate(listener: (() -> Unit)?) {
        val pending = synchronized(monitor) {
            onActivate = listener
            val wasPending = activationPending && listener != null
            if (wasPending) activationPending = false
            wasPending
        }
        if (listener != null) readyLatch.countDown()
        if (pending) listener?.invoke()
    }

    fun activate() {
        val listener = synchronized(monitor) {
            val existing = onActivate
            activationPending = existing == null
            existing
        }
        listener?.invoke()
    }

    override fun close() {
        // compareAndSet lets only the first caller run the teardown.
        if (!closed.compareAndSet(false, true)) return
        // Releases a server thread blocked on the latch so it sees closed and drops its client.
        readyLatch.countDown()
        // Closing the server socket makes a blocked accept throw, which ends the loop once closed
        // is true.
        runCatching { serverSocket.close() }
        runCatching { currentSocket?.close() }
        // Holding the registry lock keeps acquire from seeing this instance while its endpoint and
        // lock are being removed; the two-argument remove only drops the entry if it still maps to
        // this instance.
        synchronized(instances) {
            runCatching { Files.deleteIfExists(directory.resolve(ENDPOINT_FILE)) }
            runCatching { fileLock.release() }
            runCatching { lockChannel.close() }
            instances.remove(directory, this)
        }
    }

    companion object {
        private const val MAGIC = 0x484E4931 // "HNI1"
        private const val LOCK_FILE = ".instance.lock"
        private const val ENDPOINT_FILE = ".instance.endpoint"
        private const val ACTIVATION_POLL_MS = 50L
        private const val PING_TIMEOUT_MS = 15_000L
        private const val ACTIVATION_ACK = 0x53484F57 // "SHOW"
        private const val ARGUMENT_ACTIVATION = 0x46494C45 // "FILE"
        private const val MAX_ARGS = 16
        private const val MAX_QUEUED_ARGS = 32

        /**
         * Binding and connecting only on loopback keeps the channel local to this machine.
         */
        private val loopbackAddress = InetAddress.getByName("127.0.0.1")
        /**
         * Registry keyed by real path, also used as the lock for acquire and close, so a second
         * acquire in the same process reuses the owner instead of locking the file again.
         */
        private val instances = HashMap<Path, SingleInstanceLock>()

        /**
         * A daemon thread, so it does not keep the JVM running.
         */
        private fun startActivation(lock: SingleInstanceLock): Thread =
            thread(isDaemon = true, name = "Taltevex activation") { lock.serveConnections() }

        /**
         * Serves one connection at a time; every failed check leaves the use block, closing that
         * socket, and the loop goes on to the next client.
         */
        private fun SingleInstanceLock.serveConnections() {
            while (!closed.get()) {
                try {
                    serverSocket.accept().use { socket ->
                        currentSocket = socket
                        // Short handshake timeout; raised to 5000 ms only after the client is
                        // accepted.
                        socket.soTimeout = 750
                        val input = DataInputStream(socket.getInputStream())
                        val output = DataOutputStream(socket.getOutputStream())
                        if (input.readInt() != MAGIC) return@use
                        val supplied = input.readUTF()
                        // MessageDigest.isEqual compares the tokens without stopping at the first
                        // differing byte.
                        if (!MessageDigest.isEqual(
                                supplied.toByteArray(Charsets.UTF_8),
                                token.toByteArray(Charsets.UTF_8),
                            )
                        ) return@use
                        // Blocks up to PING_TIMEOUT_MS for a listener; on timeout or close the
                        // client gets no reply and retries until its own deadline.
                        if (!readyLatch.await(PING_TIMEOUT_MS, TimeUnit.MILLISECONDS) || closed.get()) return@use
                        // Rechecked because close also releases the latch.
                        val ready = synchronized(monitor) { onActivate != null }
                        if (!ready) return@use
                        output.writeInt(MAGIC)
                        output.writeLong(ProcessHandle.current().pid())
                        output.flush()
                        socket.soTimeout = 5_000
                        val activationType = input.readInt()
                        if (activationType !in setOf(ACTIVATION_ACK, ARGUMENT_ACTIVATION) ||
                            closed.get()
                        ) return@use
                        if (activationType == ARGUMENT_ACTIVATION) {
                            val count = input.readInt()
                            if (count !in 1..MAX_ARGS) return@use
                            val args = List(count) { input.readUTF() }
                            // Unlike deliverArgs, one bad argument rejects the whole request here.
                            if (args.any { it.length !in 1..8_192 || !ProjectFileKind.hasKnownExtension(it) }) return@use
                            deliverArgs(args)
                        }
                        // Arguments are delivered or queued before activation, and the
                        // acknowledgement is only sent after both.
                        activate()
                        output.writeInt(ACTIVATION_ACK)
                        output.flush()
                    }
                } catch (error: SocketException) {
                    // close() may stop the listener while a connection is being accepted.
                } catch (error: IOException) {
                    // Broken or timed-out connections are dropped; the listener keeps serving.
                } catch (error: InterruptedException) {
                    // Restores the interrupt flag and stops serving.
                    Thread.currentThread().interrupt()
                    break
                } finally {
                    // Cleared so close never closes an earlier, finished socket.
                    currentSocket = null
                }
            }
        }

        private fun writeEndpoint(directory: Path, port: Int, token: String) {
            // On POSIX file systems the endpoint file is created readable and writable by the
            // owner only, since it holds the token.
            val attributes = if ("posix" in directory.fileSystem.supportedFileAttributeViews()) {
                arrayOf<FileAttribute<*>>(
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")),
                )
            } else {
                emptyArray<FileAttribute<*>>()
            }
            val temporary = Files.createTempFile(directory, ".instance-", ".tmp", *attributes)
            try {
                // Field order (magic, port, pid, token) must match the reads in tryConnect.
                DataOutputStream(Files.newOutputStream(temporary)).use { output ->
                    output.writeInt(MAGIC)
                    output.writeInt(port)
                    output.writeLong(ProcessHandle.current().pid())
                    output.writeUTF(token)
                }
                // Writing a temporary file and renaming it keeps readers from seeing a
                // half-written endpoint; a plain replace is the fallback.
                try {
                    Files.move(
                        temporary,
                        directory.resolve(ENDPOINT_FILE),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } catch (_: AtomicMoveNotSupportedException) {
                    Files.move(temporary, directory.resolve(ENDPOINT_FILE), StandardCopyOption.REPLACE_EXISTING)
                }
            } finally {
                // Removes the temporary file if the move failed; after a successful move it is a
                // no-op.
                Files.deleteIfExists(temporary)
            }
        }

        /**
         * Returns true only when the owner acknowledges; a missing or truncated endpoint file,
         * refused connection or timeout ends as an IOException and returns false so acquire
         * retries.
         */
        private fun tryConnect(
            directory: Path,
            timeoutMillis: Int,
            args: List<String>,
            onActivationAccepted: (Long) -> Unit,
        ): Boolean {
            try {
                val endpoint = DataInputStream(Files.newInputStream(directory.resolve(ENDPOINT_FILE))).use { input ->
                    if (input.readInt() != MAGIC) return false
                    Triple(input.readInt(), input.readLong(), input.readUTF())
                }
                val (port, expectedPid, token) = endpoint
                // 32 random bytes Base64-encoded without padding give 43 characters, so any other
                // length is rejected.
                if (port !in 1..65_535 || expectedPid <= 0 || token.length != 43) return false
                // The connect timeout is capped at 500 ms so a stale endpoint fails fast, while
                // reads get the full remaining time to cover the owner's latch wait.
                Socket().use { socket ->
                    socket.connect(
                        InetSocketAddress(loopbackAddress, port),
                        minOf(timeoutMillis, 500),
                    )
                    socket.soTimeout = timeoutMillis
                    val output = DataOutputStream(socket.getOutputStream())
                    val input = DataInputStream(socket.getInputStream())
                    output.writeInt(MAGIC)
                    output.writeUTF(token)
                    output.flush()
                    // The pid must equal the one in the endpoint file before the caller is told
                    // the activation was accepted.
                    if (input.readInt() != MAGIC || input.readLong() != expectedPid) return false
                    onActivationAccepted(expectedPid)
                    val validArgs = args
                        .filter { it.length in 1..8_192 && ProjectFileKind.hasKnownExtension(it) }
                        .take(MAX_ARGS)
                    output.writeInt(if (validArgs.isEmpty()) ACTIVATION_ACK else ARGUMENT_ACTIVATION)
                    if (validArgs.isNotEmpty()) {
                        output.writeInt(validArgs.size)
                        validArgs.forEach(output::writeUTF)
                    }
                    output.flush()
                    return input.readInt() == ACTIVATION_ACK
                }
            } catch (_: IOException) {
                return false
            }
        }

        /**
         * Returns the new instance when this process becomes owner, or null when an existing
         * owner, here or in another process, took the activation; throws once the timeout passes
         * without either.
         */
        fun acquire(
            directory: Path,
            pingTimeoutMillis: Long = PING_TIMEOUT_MS,
            args: List<String> = emptyList(),
            onActivationAccepted: (Long) -> Unit = {},
        ): SingleInstanceLock? {
            Files.createDirectories(directory)
            // The real path lets different spellings of one directory share a registry key and
            // lock file.
            val target = directory.toRealPath()
            val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(pingTimeoutMillis)
            while (true) {
                synchronized(instances) {
                    instances[target]?.let {
                        it.deliverArgs(args)
                        it.activate()
                        return null
                    }
                    val channel = FileChannel.open(
                        target.resolve(LOCK_FILE),
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE,
                    )
                    val lock = try {
                        channel.tryLock()
                    } catch (error: OverlappingFileLockException) {
                        null
                    } catch (error: Exception) {
                        channel.close()
                        throw error
                    }
                    if (lock != null) {
                        var server: ServerSocket? = null
                        try {
                            val serverSocket = ServerSocket().also {
                                it.bind(InetSocketAddress(loopbackAddress, 0))
                                server = it
                            }
                            val random = ByteArray(32).also(SecureRandom()::nextBytes)
                            val token = Base64.getUrlEncoder().withoutPadding().encodeToString(random)
                            // The endpoint is published before the serving thread starts; clients
                            // connecting in between wait in the accept backlog.
                            writeEndpoint(target, serverSocket.localPort, token)
                            val instance = SingleInstanceLock(
                                directory = target,
                                lockChannel = channel,
                                fileLock = lock,
                                serverSocket = serverSocket,
                                token = token,
                            )
                            instances[target] = instance
                            startActivation(instance)
                            return instance
                        } catch (error: Exception) {
                            // Releases everything taken so far before rethrowing, so a retry can
                            // lock again.
                            runCatching { server?.close() }
                            lock.release()
                            channel.close()
                            throw error
                        }
                    }
                    // The lock is held elsewhere, so the channel is closed and the loop falls
                    // through to contacting the owner.
                    channel.close()
                }

                // Another process holds the lock: ask it to activate until the deadline passes.
                val remainingMillis = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
                if (remainingMillis <= 0L) {
                    throw IOException(
                        "Taltevex is already running but did not respond. " +
                            "A second copy was not started to protect your projects."
                    )
                }
                if (tryConnect(
                        target,
                        remainingMillis.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                        args,
                        onActivationAccepted,
                    )
                ) return null
                // Waits between attempts, for example while a new owner has not yet written its
                // endpoint file.
                Thread.sleep(ACTIVATION_POLL_MS)
            }
        }
    }
}
