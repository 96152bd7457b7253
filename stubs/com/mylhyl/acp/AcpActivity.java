// Part of the Acp stand-in (com.mylhyl:acp, not served): the invisible screen that makes the
// platform's permission request for Acp.request.
package com.mylhyl.acp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class AcpActivity extends Activity {

    private Acp acp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acp = Acp.get();
        if (acp == null || acp.options == null) {
            finish();
            return;
        }
        for (String permission : acp.options.permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                new AlertDialog.Builder(this).setMessage(acp.options.rationalMessage).setCancelable(false)
                        .setPositiveButton(acp.options.rationalBtn, (d, w) -> ask()).show();
                return;
            }
        }
        ask();
    }

    private void ask() {
        requestPermissions(acp.options.permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        AcpListener listener = acp.listener;
        AcpOptions options = acp.options;
        acp.options = null;
        acp.listener = null;
        if (denied.isEmpty()) {
            finish();
            listener.onGranted();
            return;
        }
        listener.onDenied(denied);
        new AlertDialog.Builder(this).setMessage(options.deniedMessage)
                .setNegativeButton(options.deniedCloseBtn, (d, w) -> finish())
                .setPositiveButton(options.deniedSettingBtn, (d, w) -> {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                    finish();
                })
                .setOnCancelListener(d -> finish()).show();
    }
}
