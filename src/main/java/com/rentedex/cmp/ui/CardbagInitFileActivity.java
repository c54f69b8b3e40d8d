/*
 * Parses the picked files from the fileJson extra on create and shows one row per file. The upload
 * button hands the whole list, with the package id, to CardbagFileUtil and closes at once with
 * RESULT_OK. The screen only starts the upload: it neither waits for nor reports the outcome.
 * Leaving by the back arrow finishes without setting a result, which Android reports as
 * RESULT_CANCELED.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileData;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileInfo;
import com.rentedex.cpm.lib_cardbag.util.CardbagFileUtil;

import java.io.File;

/**
 * The upload screen: lists the invoice files picked for a package, and uploads them into it.
 */
public class CardbagInitFileActivity extends CMPBaseActivity {
    private LocalFileInfo fileInfo;
    private String packageId;

    /**
     * Opens the screen for the files (a LocalFileInfo as JSON) going into the package; the result
     * (RESULT_OK once the upload started) goes to the fragment's requestCode.
     */
    public static void openActivity(Fragment fragment, String fileJson, String packageId, String packageName,
                                    int fromType, boolean isEdit, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CardbagInitFileActivity.class);
        intent.putExtra("fileJson", fileJson);
        intent.putExtra("packageId", packageId);
        intent.putExtra("packageName", packageName);
        intent.putExtra("fromType", fromType);
        intent.putExtra("isEdit", isEdit);
        // Started from the fragment, so the result reaches that fragment's onActivityResult with
        // this requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_init_file);
        // fileJson must be present and hold a list, because the rows below read fileInfo.getList()
        // without a null check.
        fileInfo = new Gson().fromJson(getIntent().getStringExtra("fileJson"), LocalFileInfo.class);
        packageId = getIntent().getStringExtra("packageId");
        ((TextView) findViewById(R.id.tv_cardbag_init_file_title))
                .setText(getString(R.string.card_upload_to, getIntent().getStringExtra("packageName")));
        LinearLayout list = findViewById(R.id.ll_cardbag_init_file_list);
        for (LocalFileData file : fileInfo.getList()) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_cardbag_init_file, list, false);
            // A file without a name shows the last part of its path; for example,
            // /sdcard/a/inv.pdf shows as inv.pdf.
            String name = file.getFileName() != null ? file.getFileName() : new File(file.getFilePath()).getName();
            ((TextView) row.findViewById(R.id.tv_item_cardbag_init_file_name)).setText(name);
            list.addView(row);
        }
        findViewById(R.id.iv_cardbag_init_file_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_cardbag_init_file_upload).setOnClickListener(v -> {
            // The same list that was shown is uploaded, in the same order.
            CardbagFileUtil.getInstance().upload(packageId, fileInfo.getList());
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
