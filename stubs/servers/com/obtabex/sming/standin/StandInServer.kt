// Stand-in for the app's fixed HTTPS hosts (www.melon.com and banner-host.example), which cannot
// be reached here. It serves HTTPS on 127.0.0.1:443 with the key that build/android.sh made; the
// test JVM reaches it through the hosts file and trust store that surefire's argLine names, so the
// app keeps its URLs. Each host is answered by its own stand-in.
package com.obtabex.sming.standin

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.io.FileInputStream
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServer(private val hosts: Map<String, Dispatcher>) : Closeable {
    private val server = MockWebServer()

    fun start(): StandInServer {
        val password = "standin".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("standin.keystore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password)
        val context = SSLContext.getInstance("TLS")
        context.init(keyManagers.keyManagers, null, null)
        server.useHttps(context.socketFactory, false)
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // HTTP/2 names the host in :authority, HTTP/1.1 in Host.
                val host = (request.getHeader(":authority") ?: request.getHeader("Host") ?: "").substringBefore(":")
                return hosts[host]?.dispatch(request) ?: MockResponse().setResponseCode(404)
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        return this
    }

    /** How many requests have been answered. */
    val requestCount get() = server.requestCount

    override fun close() = server.shutdown()
}
