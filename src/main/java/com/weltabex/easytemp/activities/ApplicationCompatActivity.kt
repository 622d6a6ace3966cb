package com.weltabex.easytemp.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * The common base of the app's screens.
 */
abstract class ApplicationCompatActivity : AppCompatActivity()
