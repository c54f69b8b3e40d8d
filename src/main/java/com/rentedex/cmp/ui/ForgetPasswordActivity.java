package com.rentedex.cmp.ui;

/**
 * The server's page for changing a forgotten password (the "url" extra).
 */
public class ForgetPasswordActivity extends WebViewActivity {
}
