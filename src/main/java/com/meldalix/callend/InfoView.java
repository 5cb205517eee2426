/*
 * Shows the bundled info text, with its version placeholder filled in from this package's
 * versionName; the OK button closes the screen.
 */
package com.meldalix.callend;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InfoView extends Activity {
	
	TextView text;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        
        
    	PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(Tools.THIS_PACKAGE_NAME, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	text = findViewById(R.id.text);
    	String textStr = Tools.extractStringResource(R.raw.info, this);
    	// Line endings are normalized to \n before the placeholder is replaced.
    	textStr = textStr.replace("\r\n", "\n");
    	textStr = textStr.replace("[_version_name_]", pInfo.versionName);
    	text.setText(textStr);
    }
    
    /**
     * Public with a single View parameter, which is the signature Android requires for a layout
     * onClick handler.
     */
    public void onOK(View view) {
        finish();
    }

}
