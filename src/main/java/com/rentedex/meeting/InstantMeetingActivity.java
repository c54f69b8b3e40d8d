/*
 * Shows one instant-meeting invitation: initData stores the serialized InstantMeetingInfo from the
 * "info" intent extra in the shared InstantMeetingUtil.currentInstantMeetingInfo, then fills the
 * creator's avatar, name, content and password from it. Enter copies a set password to the
 * clipboard, opens the meeting through InstantMeetingUtil and finishes. Ignore only finishes. Once
 * the screen is finishing, onDestroy asks InstantMeetingUtil to handle the next pending info
 * against the top activity.
 */
package com.rentedex.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.common.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.util.GlideCircleTransform;

public class InstantMeetingActivity extends Activity {

    /**
     * Toast text passed to StringUtils.copyString when the enter button copies the password.
     */
    public static final String COPY_TOAST = "密码已复制剪贴板";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_meeting);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Ignore, enter and back all finish this screen and end here; only closing it hands over
        // to the next instant meeting info. A configuration change (rotation) also ends here, but
        // the recreated screen still shows the current info.
        super.onDestroy();
        //处理下一条即时会议信息
        if (isFinishing()) {
            InstantMeetingUtil.handleNextInstantMeetingInfo(BaseApplication.getInstance().getTopActivity());
        }
    }

    /**
     * The launching intent must carry an InstantMeetingInfo under "info", because every later line
     * dereferences it and a missing extra throws on create. The value goes into a static field
     * that the click handlers read later, so anything else writing that field between create and a
     * click changes what enter opens.
     */
    private void initData() {
        //当前数据
        InstantMeetingUtil.currentInstantMeetingInfo = (InstantMeetingInfo) getIntent().getSerializableExtra("info");
        //发起人头像
        ImageView ivInstantIcon = findViewById(R.id.iv_instant_icon);
        // The avatar request gives up after 5000 ms and shows the default member icon both while
        // loading and on failure, cropped to a circle.
        Glide.with(this)
                .load(M3UrlUtile.getUserAvatarUrl(InstantMeetingUtil.currentInstantMeetingInfo.getCreateId(), false))
                .timeout(5000)
                .placeholder(R.drawable.ic_def_member)
                .error(R.drawable.ic_def_member)
                .transform(new GlideCircleTransform())
                .into(ivInstantIcon);

        // Enter and ignore are looked up through the lib_meeting resource class, while the other
        // views use the common one.
        TextView tvInstantEnter = findViewById(com.rentedex.lib_meeting.R.id.tv_instant_enter);
        TextView tvInstantIgnore = findViewById(com.rentedex.lib_meeting.R.id.tv_instant_ignore);
        TextView tvInstantName = findViewById(R.id.tv_instant_name);
        TextView tvInstantDes = findViewById(R.id.tv_instant_des);
        TextView tvInstantPwdPre = findViewById(R.id.tv_instant_pwd_pre);
        TextView tvInstantPwd = findViewById(R.id.tv_instant_pwd);

        tvInstantEnter.setText(getUsString(InstantMeetingActivity.this, com.rentedex.lib_meeting.R.string.meeting_text_enter));
        tvInstantIgnore.setText(getUsString(InstantMeetingActivity.this, com.rentedex.lib_meeting.R.string.notify_check_ignore));
        tvInstantPwdPre.setText(getUsString(InstantMeetingActivity.this, com.rentedex.lib_meeting.R.string.meeting_text_password));

        tvInstantName.setText(InstantMeetingUtil.currentInstantMeetingInfo.getCreateName());
        tvInstantDes.setText(InstantMeetingUtil.currentInstantMeetingInfo.getShowContent());
        tvInstantPwd.setText(InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword());

        // An empty password or the placeholder text hides the whole password row. The same
        // two-part test guards the clipboard copy below, so the two conditions should change
        // together.
        if(TextUtils.isEmpty(InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword()) || "未设置".equals(InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword()))
            this.findViewById(R.id.ll_instant_meeting_left).setVisibility(View.GONE);

        //不进入
        findViewById(R.id.tv_instant_ignore).setOnClickListener(v -> {
            finish();
        });
        //进入
        findViewById(R.id.tv_instant_enter).setOnClickListener(v -> {
            //复制粘贴板
            if(!TextUtils.isEmpty(InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword()) && !"未设置".equals(InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword()))
                StringUtils.copyString(InstantMeetingActivity.this, InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword(), COPY_TOAST);
            //处理即时会议
            InstantMeetingUtil.openTXInstantMeeting(InstantMeetingActivity.this, InstantMeetingUtil.currentInstantMeetingInfo.getMeetingNum(), InstantMeetingUtil.currentInstantMeetingInfo.getMeetingPassword(), InstantMeetingUtil.currentInstantMeetingInfo.getMeetingUrl());
            // Finishing here makes isFinishing true in onDestroy, which passes control to the next
            // instant meeting info.
            finish();
        });
    }

    //刷新资源配置后读取字符串
    public static String getUsString(Context context, int strCode) {
        // Re-applies the current configuration and display metrics to the context's Resources
        // before reading, then returns the string for the given resource id.
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(conf, dm);
        return resources.getString(strCode);
    }
}
