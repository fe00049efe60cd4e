/*
 * Splash screen that, when the splash ends, asks for storage and phone-state permissions on API 23
 * and later, and starts GameActivity only if every request is granted. Older versions go straight
 * to the game, and the splash then finishes itself.
 */
package com.tordetix.scryer.quicksdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.jingzhexiaomi.GameSplashActivity;
import com.ixnetec.xyx.GameActivity;

public class LogoActivity extends GameSplashActivity {
	@Override
	public void onSplashStop() {
		if (Build.VERSION.SDK_INT >= 23) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE }, 100);
		} else
			enterGame();
	}

	protected void enterGame() {
		Intent itt = new Intent(this, GameActivity.class);
		startActivity(itt);
		this.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] premissions, int[] grantResults) {
		if (requestCode == 100) {
			// An empty result array, as when the request is interrupted, passes this loop and
			// enters the game; any single denial finishes the splash without starting the game.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					this.finish();
					return;
				}
			}
			enterGame();
		}
	}
	
	@Override
	public int getBackgroundColor() {
		return 0xFFFFFFFF;
	}
}
