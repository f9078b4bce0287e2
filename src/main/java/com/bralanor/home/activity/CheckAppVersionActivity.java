/*
 * Shows one Version object received in the "version" extra. The title is the app name plus the
 * version name, followed by the formatted release date and the update notes, which are hidden when
 * empty. A button opens the version's update URL with ACTION_VIEW. On recreation the Version comes
 * from the saved state, which onSaveInstanceState writes under the same key, so the screen
 * survives configuration changes.
 */
package com.bralanor.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.mqtt.home.service.UpdateService;
import com.bralanor.utils.DataUtil;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.Version;

public class CheckAppVersionActivity extends ChatBaseActivity {

    /**
     * Same string as the literal key used in onSaveInstanceState and onCreate, so the extra and
     * the saved state share one name.
     */
    public static final String INTENT_OBJ = "version";
    private UpdateService service;


    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    private Version version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_app);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("版本更新");

        // A fresh launch reads the intent extra; a recreated activity reads the copy saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            version = (Version)intent.getSerializableExtra(INTENT_OBJ);
        } else {
            version = (Version)savedInstanceState.getSerializable("version");
        }

        TextView verion_app_info= (TextView)findViewById(R.id.verion_app_info);
        TextView verion_app_data= (TextView)findViewById(R.id.verion_app_data);
        TextView verion_app_text= (TextView)findViewById(R.id.version_app_text);
        findViewById(R.id.version_app_updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the Version field at click time and hands its update URL to whatever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getVersionUpdateUrl()));
                startActivity(intent);
            }
        });

        if (version != null) {
            // A version name of "2.1" gives the app name followed by "V2.1".
            String title=getString(R.string.app_name)+"V"+version.getVersionName();

            // The release date comes from getReleaseDateFormatLong, turned into text by
            // DataUtil.convert2String.
            String date="发布日期 ： "+ DataUtil.convert2String(version.getReleaseDateFormatLong());

            verion_app_info.setText(title==null?"":title);
            verion_app_data.setText(date==null?"":date);
            String content=version.getVersionUpdateNews();
            verion_app_text.setText(content);
            // Empty or null notes hide the text view so it takes no space in the layout.
            if(TextUtils.isEmpty(content)){
                verion_app_text.setVisibility(View.GONE);
            }else{
                verion_app_text.setVisibility(View.VISIBLE);
            }
        }


    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the Version so the screen can be rebuilt after recreation without the original
        // intent.
        savedInstanceState.putSerializable("version", version);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page tracking under "checkVersion", the key onResume starts with.
        UmengUtil.getInstance().onPageEnd("checkVersion");
        UmengUtil.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.getInstance().onPageStart("checkVersion");
        UmengUtil.getInstance().onResume(this);
    }


}
