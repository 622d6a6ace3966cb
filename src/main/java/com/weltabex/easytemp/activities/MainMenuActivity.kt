/*
 * Adds a client-switching options menu on top of the QR scan menu activity. Which menu resource is
 * inflated depends on how many clients AuthManager reports, and the inflated menu is kept for
 * subclasses. Choosing the client button opens SelectClientActivity, and a successful result
 * passes the returned icon address to the subclass through reloadActivity.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.weltabex.easytemp.R
import com.zaldaro.syossdk.AuthManager

const val REQUEST_SELECT_CLIENT = 102

abstract class MainMenuActivity : QRCodeScanMenuActivity() {

    /**
     * Created as a property initializer, so it is registered before the activity starts, as the
     * Activity Result API requires. A cancelled result leaves the screen unchanged.
     */
    private val selectClientResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // This is null when the result has no data or no such extra, and reloadActivity
            // accepts null.
            val reloadIconAddress =
                result.data?.getStringExtra("com.weltabex.easytemp.RESULT_CLIENT_ICON_ADDRESS")
            reloadActivity(reloadIconAddress)
        }
    }

    protected var menu: Menu? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        // More than one client gets main_menu. Zero or one client gets main_filter_menu.
        if (AuthManager.getInstance().availableClients.size > 1) {
            menuInflater.inflate(R.menu.main_menu, menu)
        }
        else {
            menuInflater.inflate(R.menu.main_filter_menu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.clientMenuButton) {
            selectClient()
        }
        return super.onOptionsItemSelected(item)
    }

    abstract fun reloadActivity(iconAddress: String?)

    fun selectClient() {
        selectClientResultLauncher.launch(Intent(this, SelectClientActivity::class.java))
        overridePendingTransition(R.anim.activity_up_enter, R.anim.activity_up_close)
    }
}
