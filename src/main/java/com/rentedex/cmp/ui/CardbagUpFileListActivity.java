/*
 * Lists the uploads of one package (the "cardbagId" extra) as rows built from the records held by
 * the CardbagFileUtil singleton. The screen registers with that singleton as its UploadCall in
 * onCreate and unregisters in onDestroy; each success or error it reports rebuilds the list
 * through refresh, while submit and service notices are ignored.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.object.UpFileRealmObj;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceInfo;
import com.rentedex.cpm.lib_cardbag.util.CardbagFileUtil;

import java.util.List;

/**
 * The upload list of a package: its invoice files still being sent, and the ones that failed,
 * which a tap sends again. It follows the uploads as they go.
 */
public class CardbagUpFileListActivity extends CMPBaseActivity implements CardbagFileUtil.UploadCall {
    private String cardbagId;
    private LinearLayout list;

    public static void openActivity(Activity activity, String cardbagId, boolean isEdit, int templateId, int formId, int fromType) {
        Intent intent = new Intent(activity, CardbagUpFileListActivity.class);
        intent.putExtra("cardbagId", cardbagId);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("templateId", templateId);
        intent.putExtra("formId", formId);
        intent.putExtra("fromType", fromType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_up_file_list);
        cardbagId = getIntent().getStringExtra("cardbagId");
        list = findViewById(R.id.ll_cardbag_up_file_list);
        findViewById(R.id.iv_cardbag_up_file_back).setOnClickListener(v -> finish());
        // Must be undone in onDestroy; otherwise the singleton keeps calling refresh on a
        // destroyed screen and holds it in memory.
        CardbagFileUtil.getInstance().addCall(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        CardbagFileUtil.getInstance().removeCall(this);
        super.onDestroy();
    }

    /**
     * Rebuilds every row from scratch on each call instead of updating rows, so the list matches
     * getUploads at that moment; the empty text shows only when there are no uploads.
     */
    private void refresh() {
        list.removeAllViews();
        List<UpFileRealmObj> uploads = CardbagFileUtil.getInstance().getUploads(cardbagId);
        findViewById(R.id.tv_cardbag_up_file_empty).setVisibility(uploads.isEmpty() ? View.VISIBLE : View.GONE);
        for (UpFileRealmObj upload : uploads) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_cardbag_up_file, list, false);
            ((TextView) row.findViewById(R.id.tv_item_cardbag_up_file_name)).setText(upload.getFileName());
            // Every upload not in the FAILED state is shown as still uploading.
            boolean failed = upload.getUpType() == CardbagFileUtil.FAILED;
            ((TextView) row.findViewById(R.id.tv_item_cardbag_up_file_state))
                    .setText(failed ? R.string.card_upload_failed : R.string.card_uploading);
            if (failed) {
                // Only failed rows react to taps: the row is retried, then the list is refreshed
                // at once so it shows the new state without waiting for a callback.
                row.setOnClickListener(v -> {
                    CardbagFileUtil.getInstance().retry(upload);
                    refresh();
                });
            }
            list.addView(row);
        }
    }

    @Override
    public void uploadSuccess(boolean isSuceess, InvoiceInfo info) {
        refresh();
    }

    @Override
    public void uploadError(UpFileRealmObj o) {
        refresh();
    }

    @Override
    public void submitSuccess(boolean isSuceess, InvoiceInfo info) {
    }

    @Override
    public void refreshService(String cardbagID) {
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
