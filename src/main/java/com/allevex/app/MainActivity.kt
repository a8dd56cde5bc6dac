/*
 * Hosts the app's UI: on creation the activity lays out edge to edge and sets the Compose content
 * held by AlleVexAppSingletons.
 */
package com.allevex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.allevex.app.app.AlleVexAppSingletons

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent(content = AlleVexAppSingletons.alleVexAppContent)
    }
}
