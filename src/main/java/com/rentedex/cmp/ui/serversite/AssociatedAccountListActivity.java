/*
 * One activity serves two modes, chosen by its intent: the list of the current account's
 * associated accounts, or a single add/edit form fragment. Tapping a row or the add button starts
 * this same activity again with the mode extra. The list reloads in onResume, so changes made in
 * the form appear on return. Only one of form and adapter is set, and back presses and screenshot
 * titles go to whichever mode is active.
 */
package com.rentedex.cmp.ui.serversite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;

/**
 * The signed-in account's associated accounts: tap one to edit it, "add" for a new one. With the
 * extra "assAcc" (edit) or "add", the screen is the account form instead: the one of servers from
 * V_8_0 on (versionapi.v8_0) or the older one.
 */
public class AssociatedAccountListActivity extends CMPBaseActivity {
    /**
     * Set only in form mode; null means the list is showing.
     */
    private LifecycleFragment form;
    /**
     * Set only in list mode; onResume uses it to tell the two modes apart.
     */
    private ArrayAdapter<AssociatedAccount> adapter;
    private TitledLinearLayout titledLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("assAcc") || getIntent().getBooleanExtra("add", false)) {
            setContentView(R.layout.activity_content);
            // After a recreation the fragment manager already holds the form, so a second one is
            // not added.
            form = (LifecycleFragment) getSupportFragmentManager().findFragmentById(R.id.ll_common_content);
            if (form == null) {
                form = ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)
                        ? new com.rentedex.cmp.versionapi.v8_0.AddAssociatedAccountFragment() : new AddAssociatedAccountFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_common_content, form).commit();
            }
            // Form mode stops here, leaving titledLL and adapter null.
            return;
        }
        setContentView(R.layout.activity_associated_account_list);
        titledLL = findViewById(R.id.ass_acc_title);
        titledLL.getTitleTv().setText(R.string.ass_acc_title);
        titledLL.getBackLL().setOnClickListener(v -> finish());
        titledLL.getRightDefaultTv().setText(R.string.server_tv_add);
        titledLL.getRightDefaultTv().setOnClickListener(v -> open(null));
        adapter = new ArrayAdapter<AssociatedAccount>(this, R.layout.item_associated_account_msg, R.id.company_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView first fills company_name with the item's toString; the lines below
                // overwrite it with the short name.
                View row = super.getView(position, convertView, parent);
                AssociatedAccount account = getItem(position);
                ((TextView) row.findViewById(R.id.company_name)).setText(TextUtils.isEmpty(account.getCompanyShortName())
                        ? account.getOriginShortName() : account.getCompanyShortName());
                ((TextView) row.findViewById(R.id.server_addr)).setText(account.getSchema() + "://" + account.getIp() + ":" + account.getPort());
                // The check mark of the shared row layout is not used on this screen.
                row.findViewById(R.id.ass_check).setVisibility(View.GONE);
                return row;
            }
        };
        ListView list = findViewById(R.id.ass_acc_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows accounts added, edited or deleted in the form that was
        // just closed.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(AssociatedAccountManager.queryAssociatedAccountOfCur());
            // Shows the empty hint when the current account has no associated accounts.
            findViewById(R.id.ass_acc_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the form for the account, or for a new one (null). */
    private void open(AssociatedAccount account) {
        // Starts this same activity, which sees the extra in onCreate and shows the form.
        Intent intent = new Intent(this, AssociatedAccountListActivity.class);
        if (account == null) {
            intent.putExtra("add", true);
        } else {
            intent.putExtra("assAcc", account);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The form may consume the back press itself; in list mode back always closes the screen.
        if (form == null || !form.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        if (form != null) {
            return form.getView() == null ? "" : form.getScreenShotPageTitle();
        }
        // In list mode the screenshot title is the title bar's text.
        return titledLL.getTitleTv().getText().toString();
    }
}
