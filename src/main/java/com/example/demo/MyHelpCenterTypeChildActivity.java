/*
 * Differs from the parent activity only in the screen class it opens for a document.
 */
package com.example.demo;

import com.valvavia.cyvelix.HelpCenterTypeChildActivity;

/**
 * 帮助中心文档列表（demo）：与 HelpCenterTypeChildActivity 相同，点击文档打开 MyHelpCenterTypeDetailsActivity
 */
public class MyHelpCenterTypeChildActivity extends HelpCenterTypeChildActivity {

	@Override
	protected Class<?> getDetailsActivityClass() {
		return MyHelpCenterTypeDetailsActivity.class;
	}
}
