package pro.jalrevel.roster

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The widgets read the calendar, so the app asks for it until it is granted.
        if (checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_CALENDAR), 0)
        }
    }
}
