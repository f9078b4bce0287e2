package com.example.demo;

import com.valvavia.cyvelix.HelpCenterTypeDetailsActivity;

/**
 * 帮助中心文档详情（demo）：与 HelpCenterTypeDetailsActivity 相同
 */
public class MyHelpCenterTypeDetailsActivity extends HelpCenterTypeDetailsActivity {
}
