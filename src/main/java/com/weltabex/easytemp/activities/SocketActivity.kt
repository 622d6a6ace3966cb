/*
 * Keeps one socket.io WebSocket connection per activity and tracks the ticket room it is in, for
 * subclasses that get ticket events and post comments. The socket is built in onCreate and
 * connected in onStart. In onStop the activity leaves the room and then disconnects. The
 * connection flags are guarded by the activity's monitor, which both the synchronized methods and
 * the socket callbacks lock. A room requested while still connecting, or kept across a stop, is
 * joined by the connect handler. Incoming "event" and "notification" payloads go to the open hooks
 * one argument at a time.
 */
package com.weltabex.easytemp.activities

import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.Collections
import org.json.JSONObject

/**
 * Base activity to work with socket.
 * Automatically connect/disconnect on onStart/onStop.
 * Can join/leave rooms.
 * Can send messages and receive event messages.
 */
abstract class SocketActivity : ChIntConnectionActivity() {

    private var isConnected = false
    private var isConnecting = false
    /**
     * Ticket whose room is joined or pending; it is cleared only on back press, so the connect
     * handler can rejoin it after a stop and start.
     */
    private var joinTicketId: Int? = null
    private lateinit var socket: Socket
    /**
     * Set when a join is deferred until connect, so that the next joinRoom skips leaving a
     * previous room.
     */
    private var tryConnect = false

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Clears the ticket so that no later connect handler rejoins the room before the
            // activity finishes.
            leaveRoom(true)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        initSocket()
    }

    open fun onSocketEvent(message: Any) {}
    open fun onSocketNotification(notification: Any) {}

    override fun onStart() {
        super.onStart()
        socketConnect()
    }

    override fun onStop() {
        super.onStop()
        // Leaves the room while the socket is still open; joinTicketId stays set so the next
        // connect rejoins it.
        leaveRoom()
        socketDisconnect()
    }

    /**
     * Initialize socket connection. Specify callbacks for events
     */
    private fun initSocket() {
        // Returns while a connect is in progress; reconnect clears the flag first so it can
        // rebuild the socket.
        if (isConnecting) return
        isConnecting = true

        val host = SyosAPI.getInstance().environment.rawHost
        val uri = URI.create("wss://${host}")
        val options = IO.Options.builder()
            .setTransports(arrayOf("websocket"))
            .setAuth(Collections.singletonMap("token", AuthManager.getInstance().apiToken))
            .build()
        socket = IO.socket(uri, options)

        // A connect error marks the socket as connecting again and retries at once, so retries go
        // on until a connect or a disconnect.
        socket.on("connect_error") {
            Log.d("SOCKET", "Connect error")
            synchronized(this) {
                isConnecting = true
                isConnected = false
            }
            socket.connect()
        }

        socket.on(Socket.EVENT_CONNECT) {
            Log.d("SOCKET", "Connect ok")
            synchronized(this) {
                isConnected = true
                isConnecting = false

                // Completes a join deferred by joinRoom, or rejoins the room kept by onStop.
                joinTicketId?.let { joinRoom(it) }
            }
        }

        socket.on(Socket.EVENT_DISCONNECT) {
            Log.d("SOCKET", "Disconnect ok")
            synchronized(this) {
                isConnected = false
                isConnecting = false
            }
        }

        socket.on("event") { 
            Log.d("SOCKET", "on event...")
            // Each argument of the event is passed to the hook on its own.
            for (o in it){
                onSocketEvent(o)
            }
        }

        socket.on("notification") {
            Log.d("SOCKET", "on notification...")
            for (o in it){
                onSocketNotification(o)
            }
        }

        socket.connect()
    }

    @Synchronized
    protected fun socketConnect() {
        if (isConnected || isConnecting) return

        isConnecting = true
        socket.connect()
    }

    @Synchronized
    protected fun socketDisconnect() {
        // Skipped only when neither connected nor connecting.
        if (!isConnected && !isConnecting) return

        socket.disconnect()
        isConnected = false
        isConnecting = false
    }

    @Synchronized
    protected fun reconnect(){
        // Removes every listener so the old socket fires none of these handlers once initSocket
        // wires a new one.
        socket.off()
        socket.disconnect()
        isConnected = false
        isConnecting = false
        initSocket()
    }
    
    @Synchronized
    protected fun joinRoom(ticketId: Int) {
        Log.d("SOCKET", "join room to $ticketId, isConnected = $isConnected")
        // With no connection and no connect in progress, the request is dropped. While connecting,
        // joinRoom(7) stores 7 and sets tryConnect. The connect handler then calls joinRoom(7)
        // again, which skips the leave and emits room:join for ticket:7.
        if (!isConnected) {
            if (isConnecting) {
                joinTicketId = ticketId
                tryConnect = true
            }
            return
        }

        Log.d("SOCKET", "joinTicketId to ${joinTicketId}")
        // When switching while connected, for example from 7 to 9, room:leave for ticket:7 is
        // emitted before room:join for ticket:9.
        joinTicketId?.let {
            if (tryConnect) return@let
            val json = JSONObject()
            json.put("room", "ticket:${joinTicketId}")
            socket.emit("room:leave", json, Ack {
                Log.d("SOCKET", "Leave room ${joinTicketId}")
            })
        }
        if (tryConnect) {
            tryConnect = false
        }

        val json = JSONObject()
        json.put("room", "ticket:${ticketId}")
        socket.emit("room:join", json, Ack {
            Log.d("SOCKET", "Join room")
        })

        joinTicketId = ticketId
        Log.d("SOCKET", "set joinTicketId to ${joinTicketId}")
    }

    @Synchronized
    private fun leaveRoom(isResetTicketId: Boolean = false) {
        // Does nothing without a ticket; the id is read before any reset so the leave still
        // targets the old room.
        val ticketId = joinTicketId ?: return

        if (isResetTicketId) {
            joinTicketId = null
        }

        val json = JSONObject()
        json.put("room", "ticket:${ticketId}")
        socket.emit("room:leave", json, Ack {
            Log.d("SOCKET", "Leave room ${ticketId}")
        })
        Log.d("SOCKET", "set joinTicketId to ${joinTicketId}")
    }

    protected fun sendMessage(message: String) {
        Log.d("SOCKET", "send message on ${joinTicketId}")
        // Comments are sent only while a ticket is set, and each is keyed by that ticket's id.
        joinTicketId?.let { ticketId ->
            val json = JSONObject()
            json.put("ticket_id", ticketId)
            json.put("comment", message)
            socket.emit("api:ticket.comment", json)
        }
    }
}
