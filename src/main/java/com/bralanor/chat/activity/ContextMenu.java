/*
 * Shows a long-press menu whose layout depends on the message type ordinal passed in the "type"
 * extra, and keeps the "position" extra that names the message in the list. Each button finishes
 * the activity with its own result code from 11 to 16 and returns that position in the result
 * Intent. A touch that no button handles closes the menu without setting a result. A type with no
 * matching layout leaves the screen without content.
 */
package com.bralanor.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.bralanor.home.R;

/**
 * 长按菜单页面,不同的消息类型菜单不一样
 */
public class ContextMenu extends Activity {

    /**
     * This is -1 when the caller passes no position, and that value is sent back unchanged.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Types are matched by enum ordinal, so the caller must send EMMessage.Type ordinals, not
        // names.
        int mType = EMMessage.Type.TXT.ordinal();
        int type = getIntent().getIntExtra("type", -1);
        if (type == mType) {
            setContentView(R.layout.hx_context_menu_for_text);
        } else if (type == EMMessage.Type.LOCATION.ordinal()) {
            setContentView(R.layout.hx_context_menu_for_location);
        } else if (type == EMMessage.Type.IMAGE.ordinal()) {
            setContentView(R.layout.hx_context_menu_for_image);
        } else if (type == EMMessage.Type.VOICE.ordinal()) {
            setContentView(R.layout.hx_context_menu_for_voice);
        } else if (type == EMMessage.Type.VIDEO.ordinal()) {
            setContentView(R.layout.hx_context_menu_for_video);
        }
        // 获取传过来的消息position
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because no result is set, the caller gets the default cancelled result.
        finish();
        return true;
    }

    /**
     * 复制消息
     */
    public void copy(View view) {
        // The caller tells actions apart by result code: 11 copy, 12 delete, 13 forward, 14 open,
        // 15 download, 16 toCloud.
        setResult(11, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * 删除消息
     */
    public void delete(View view) {
        setResult(12, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * 转发消息
     */
    public void forward(View view) {
        setResult(13, new Intent().putExtra("position", position));
        finish();

    }

    /**
     * 查看位置
     */
    public void open(View view) {
        setResult(14, new Intent().putExtra("position", position));
        finish();

    }

    /**
     * 下载语音、图片、视频
     */
    public void download(View view) {
        setResult(15, new Intent().putExtra("position", position));
        finish();
    }

    public void toCloud(View view) {
        setResult(16, new Intent().putExtra("position", position));
        finish();
    }

}
