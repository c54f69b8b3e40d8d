/*
 * Collects VPN connection settings (server address, user name, password and an optional spa code)
 * in four editable fields, fills them from extras set by the two static launchers, and returns
 * them to the caller with result code 1002. Saving with the first three fields blank returns 1002
 * with no data. Otherwise each of those three must be non-empty before an Intent carrying "url",
 * "username", "pw" and "spa" is sent back. Both launchers use request code 1002, so the caller
 * matches that code when it handles the result.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.ClearAbleEditText;

public class VPNAddActivity extends CMPBaseActivity implements View.OnClickListener{
	ClearAbleEditText server;
	ClearAbleEditText userName;
	ClearAbleEditText pw;
	ClearAbleEditText spa;
	ImageView back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_add_vpn);

		Button btn_save = findViewById(R.id.btn_vpn_set_save);
		btn_save.setOnClickListener(this);
		server = findViewById(R.id.et_server_set_url);
		userName = findViewById(R.id.et_vpn_set_name);
		pw = findViewById(R.id.et_vpn_set_pw);
		spa = findViewById(R.id.et_vpn_set_spa);
		back = findViewById(R.id.cancel);
		// SRC_ATOP keeps the button drawable's shape and transparency and paints the theme colour
		// over its visible pixels.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
		drawable.setColorFilter(getResources().getColor(R.color.theme_bgc),PorterDuff.Mode.SRC_ATOP);
		btn_save.setBackground(drawable);
		if(SkinResource.isDarkMode()){
			back.setImageResource(R.drawable.ic_banner_return_def);
		}
		// initData must run after the fields are looked up above, because it writes into them.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.btn_vpn_set_save:
				//判断内容是否全为空
				if(server.getText().toString().trim().isEmpty() && userName.getText().toString().trim().isEmpty() && pw.getText().toString().trim().isEmpty()){
					setResult(1002, null);
					finish();
				} else {
					// The checks run in order and stop at the first empty field, so one tap shows
					// at most one toast.
					if (server.getText().toString().isEmpty()) {
						ToastUtils.showTopToast(this,getResources().getString(R.string.vpn_server_empty));
					} else if (userName.getText().toString().isEmpty()) {
						ToastUtils.showTopToast(this,getResources().getString(R.string.vpn_name_empty));
					} else if (pw.getText().toString().isEmpty()) {
						ToastUtils.showTopToast(this,getResources().getString(R.string.vpn_pw_empty));
					} else {
						Intent intent = new Intent();
						// Only the server address is trimmed; user name, password and spa are
						// returned exactly as typed.
						intent.putExtra("url", server.getText().toString().trim());
						intent.putExtra("username", userName.getText().toString());
						intent.putExtra("pw", pw.getText().toString());
						intent.putExtra("spa", spa.getText().toString());
						setResult(1002, intent);
						finish();
					}
				}
				break;
			case R.id.tv_vpn_privacy:
				// The privacy page address goes under "url" together with the "useNativebanner"
				// flag for the web view activity.
				Intent intent = new Intent();
				intent.putExtra("url", "https://bbs.sangfor.com.cn/atrustdeveloper/%E6%B7%B1%E4%BF%A1%E6%9C%8D%E9%9B%B6%E4%BF%A1%E4%BB%BBSDK%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html");
				intent.putExtra("useNativebanner", true);
				intent.setClass(this, StackWebViewActivity.class);
				this.startActivity(intent);
				break;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	private void initData() {
		// The incoming extra keys ("urlVPN", "userNameVPN", "pwVPN", "spaCode") differ from the
		// keys of the returned result ("url", "username", "pw", "spa").
		server.setText(getIntent().getStringExtra("urlVPN"));
		userName.setText(getIntent().getStringExtra("userNameVPN"));
		pw.setText(getIntent().getStringExtra("pwVPN"));
		spa.setText(getIntent().getStringExtra("spaCode"));
	}

	public static void openVPNAddActivity(Activity activity, String url,String name,String pw,String spa){
		Intent intent = new Intent(activity, VPNAddActivity.class);
		intent.putExtra("urlVPN",url);
		intent.putExtra("userNameVPN",name);
		intent.putExtra("pwVPN",pw);
		intent.putExtra("spaCode",spa);
		// The result reaches this activity's onActivityResult under request code 1002.
		activity.startActivityForResult(intent, 1002);
	}

	public static void openVPNAddActivityForFragment(Fragment fragment, String url,String name,String pw,String spa){
		Intent intent = new Intent(fragment.getActivity(), VPNAddActivity.class);
		intent.putExtra("urlVPN",url);
		intent.putExtra("userNameVPN",name);
		intent.putExtra("pwVPN",pw);
		intent.putExtra("spaCode",spa);
		// Starting through the fragment routes the result to the fragment's own onActivityResult
		// instead of the host activity's.
		fragment.startActivityForResult(intent, 1002);
	}

	@Override
	protected String getScreenShotPageTitle() {
		return null;
	}
}
