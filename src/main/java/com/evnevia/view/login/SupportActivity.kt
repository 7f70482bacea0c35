/*
 * A one-screen web viewer configured entirely by two Intent extras.
 */
package com.evnevia.view.login

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.evnevia.R

/**
 * Shows the page at the Intent extra "URL" in a WebView, under the title from the extra "TITLE"
 * (terms of use, privacy policy, help topics).
 */
class SupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        // With no TITLE extra, the title is set to null.
        title = intent.getStringExtra("TITLE")
        val webView = findViewById<WebView>(R.id.web_view)
        // Keeps links opened from the page inside this WebView.
        webView.webViewClient = WebViewClient()
        // With no URL extra, nothing is loaded and the WebView stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }
}
