/*
 * Runs a single-sign-on login screen. The typed client name is looked up on the environment's
 * public client-info endpoint, and only a client whose features flag the SSO OpenID option gets a
 * provider login URL and a session id from the login endpoint. That URL opens in an embedded
 * WebView. When the page navigates to an oauth_continue URL carrying a code, the WebView is hidden
 * and that full URL is posted back with the stored session id to exchange it for a token. The
 * steps must run in that order, because sessionId is written by the URL fetch and read by the
 * token exchange.
 */
package com.weltabex.easytemp.activities.authorization

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.weltabex.easytemp.databinding.ActivitySsoLoginBinding
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class SsoLoginActivity : AppCompatActivity(){
    private lateinit var binding: ActivitySsoLoginBinding
    /**
     * Read once when the activity is constructed, from the SDK singleton's environment; all three
     * endpoints below are built on this host.
     */
    private var envUrl = SyosAPI.getInstance().environment.rawHost
    private var clientName = "Acme"
    private var ssoUrl = "https://sso.acme.example"

    /**
     * Placeholder until fetchClientSsoUrl stores the server's session id; handleUrlLogin posts
     * whatever value is held when the callback URL arrives.
     */
    var sessionId = "AcmeId"

    /**
     * Built at construction with the default client name, so ssoLoginRedirect rebuilds it before
     * every lookup.
     */
    private var slugRequest = "https://$envUrl/restapi/public/client/getPublicInfo?slug=$clientName"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySsoLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)


        binding.ssoLoginButton.setOnClickListener {
            ssoLoginRedirect(binding)
        }
    }

    private fun ssoLoginRedirect(binding: ActivitySsoLoginBinding) {
        // Lowercased but not trimmed: "Test" becomes "test", so the provider switch in
        // fetchClientSsoUrl applies, while " test" keeps its space and still passes isNotBlank.
        clientName = binding.clientIdEditText.text.toString().lowercase()
        slugRequest = "https://$envUrl/restapi/public/client/getPublicInfo?slug=$clientName"
        if (clientName.isNotBlank()) {
            // This only catches errors raised while launching the coroutine; network and JSON
            // errors happen inside it and are handled there.
            try {
                checkClientHasSso()
            } catch (e: Exception) {
                Toast.makeText(this, "Error: $e", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, "Preencha o nome do cliente", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkClientHasSso() {
        lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // readBytes blocks on the network, which is why this coroutine runs on
                    // Dispatchers.IO.
                    val url = URL(slugRequest)
                    val jsonData = url.readBytes().toString(Charsets.UTF_8)

                    val jsonObject = JSONObject(jsonData)
                    // A missing features object or flag, or a non-boolean flag, throws
                    // JSONException. That is reported by the catch below as an authorization
                    // error, not as "not authorized".
                    val newObject = jsonObject.getJSONObject("features")

                    val sloganValue = newObject.getBoolean("feature_carrefour_sso_openid")

                    if (sloganValue == true) {
                        // Called from the IO thread; it launches its own coroutine in the same
                        // lifecycleScope, so it is also cancelled when the activity is destroyed.
                        fetchClientSsoUrl()
                    } else {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                this@SsoLoginActivity,
                                "Cliente não autorizado",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        println(e)
                        Toast.makeText(
                            this@SsoLoginActivity,
                            "Erro na autorização do SSO: $e",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
    }

    private fun fetchClientSsoUrl() {
        // The "test" client logs in through the carrefour SSO provider
        var provider = clientName
        if (clientName == "test") {
            provider = "carrefour"
        }
        val fetchUrl =
            "https://${envUrl}/restapi/public/auth/login?step=openid_get_url&sso_provider=$provider"

        var clientLoginUrl = "https://sso.acme.example"

        lifecycleScope.launch(Dispatchers.IO){
            try {
                val url = URL(fetchUrl)
                val jsonData = url.readBytes().toString(Charsets.UTF_8)
                val jsonObjectSso = JSONObject(jsonData)
                // If "url" is absent this throws before sessionId is touched, so a failed fetch
                // leaves the previous session id in place.
                clientLoginUrl = jsonObjectSso.getString("url")

                sessionId = jsonObjectSso.getString("session_id")

                // setupWebView touches views, so it is switched to the main thread.
                withContext(Dispatchers.Main) {
                    setupWebView(clientLoginUrl)
                }
            }
            catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@SsoLoginActivity, "Erro ao buscar URL: $e", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun setupWebView(urlParam:String) {
        val ssoWebview: WebView = binding.ssoWebview
        // Remote debugging is on only for debuggable builds: flags AND FLAG_DEBUGGABLE is non-zero
        // only when that bit is set.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        ssoWebview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            userAgentString = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Mobile Safari/537.36"
        }

        ssoWebview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null", which never contains the callback
                // marker, so the WebView loads it normally.
                val callbackUrl = request?.url.toString()
                ssoUrl = urlParam

                if (callbackUrl.contains("/web/oauth_continue?code=")) {
                    closeWebView()
                    handleUrlLogin(callbackUrl)
                    return true
                }
                return false
            }
        }

        ssoWebview.loadUrl(urlParam)

        ssoWebview.visibility = View.VISIBLE
    }

    private fun handleUrlLogin(paramUrl: String) {
        // A new client is created for each exchange.
        val client = OkHttpClient()

        // These placeholders are overwritten only on the success path below and are read only
        // inside onResponse.
        var username = "Username"
        var namespaceId = "Namespace Id"
        var clientName = "client name"
        var login = "clint login"
        var token = "token"
        var userId = 0L
        var passwordExpired = false

        val requestBody = FormBody.Builder()
            .add("step", "openid_callback")
            .add("session_id", sessionId.toString())
            .add("openid_callback_req", paramUrl.toString())
            .build()

        val request = Request.Builder()
            .url("https://$envUrl/restapi/public/auth/login")
            .post(requestBody)
            .build()

        // enqueue returns at once; both callbacks run on an OkHttp background thread, which is why
        // toasts go through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Log de falha
                println("Erro ao solicitar token: ${e.message}")
                runOnUiThread {
                    Toast.makeText(
                        this@SsoLoginActivity,
                        "Erro ao solicitar token: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early return for an
                // unsuccessful status.
                response.use {
                    // A non-2xx status ends here without a toast or a log line.
                    if (!it.isSuccessful) return
                    val responseBody = it.body?.string()
                    if(responseBody != null){
                        try {
                            val json = JSONObject(responseBody)

                            // Without a token field the response is only printed, and the user
                            // stays on this screen.
                            if (json.has("token")) {
                                token = json.getString("token")
                                namespaceId = json.getString("namespace_id")
                                login = json.getString("login")
                                clientName = json.getString("client_name")
                                userId = json.getLong("user_id")
                                username = json.getString("name")

                                // get returns the raw JSON value, which equals 0 only for the
                                // number zero: 0 gives false, while 1, "0" or false all give true.
                                if(json.get("password_expired") == 0){
                                    passwordExpired = false
                                }else{
                                    passwordExpired = true
                                }

                                // Runs on the OkHttp callback thread, not the main thread.
                                AuthManager.getInstance()
                                    .ssoLogin(token, username, clientName, login, userId, namespaceId, passwordExpired)
                                SyosAPI.getClients()
                            } else {
                                println("Token not found on response.")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                Toast.makeText(
                                    this@SsoLoginActivity,
                                    "Erro no login SSO: $e",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Called from shouldOverrideUrlLoading, which WebView invokes on the UI thread, so the
     * visibility change is made there.
     */
    fun closeWebView() {
        val ssoWebview: WebView = binding.ssoWebview
        // The view stays in the layout for another attempt; it is destroyed with the screen.
        ssoWebview.visibility = View.GONE
    }

    override fun onDestroy() {
        // Nowhere else destroys the WebView, so this is where it is released, before the
        // superclass finishes teardown.
        binding.ssoWebview.destroy()
        super.onDestroy()
    }
}
