package lorredor.vpn

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves stubs/api on this machine for a test, as the README's start does, and points the app's
 * API setting at it. Paths in [failing] answer 500.
 */
class StubApiServer(private val failing: Set<String> = emptySet()) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val file = File("stubs/api$path")
            val body = if (path !in failing && file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 500, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        System.setProperty("vpn.api.base", "http://127.0.0.1:${server.address.port}")
    }

    override fun close() {
        System.clearProperty("vpn.api.base")
        server.stop(0)
    }
}
