/*
 * Chooses on create which of two list fragments to show, from the mine extra, and attaches it
 * synchronously. It then wires the pull-to-refresh view both ways: the fragment gets the view to
 * track touches, and the fragment's callback ends the refresh. Exactly one of myList and cardList
 * is set, and a pull reloads page 1 of that one. The template data reaches the fragment only in
 * onPostCreate.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.ui.fragment.CardbagListFragment;
import com.rentedex.cmp.ui.fragment.CardbagMyListFragment;
import com.rentedex.cmp.view.CMPCardHomePullRefreshDefaultHandler;
import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;
import com.rentedex.rongyun.entity.TabData;

/**
 * A reimbursement template's packages, pulled down to refresh: the cards being filled in
 * (CardbagListFragment), or with "mine" the user's reimbursements (CardbagMyListFragment).
 */
public class CardbagListActivity extends CMPBaseActivity {
    private CardbagListFragment cardList;
    private CardbagMyListFragment myList;
    private TabData tab;

    /** tabJson: the template as TabData JSON (id, templateId, formId, templateName). */
    public static void openActivity(Activity activity, String tabJson, boolean mine) {
        Intent intent = new Intent(activity, CardbagListActivity.class);
        intent.putExtra("tabData", tabJson);
        intent.putExtra("mine", mine);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_list);
        // tabData must be present, because tab is used right away for the title and later handed
        // to the fragment.
        tab = new Gson().fromJson(getIntent().getStringExtra("tabData"), TabData.class);
        ((TextView) findViewById(R.id.tv_cardbag_list_title)).setText(tab.getTemplateName());
        findViewById(R.id.iv_cardbag_list_back).setOnClickListener(v -> finish());
        CMPCardHomePullToRefreshView refreshView = findViewById(R.id.srl_cardbag_list);
        if (getIntent().getBooleanExtra("mine", false)) {
            myList = new CardbagMyListFragment();
            myList.setTouchPtrFrameLayout(refreshView);
            // Ends the refresh whether the load succeeded or not; success is not read.
            myList.setmCall(success -> refreshView.refreshComplete());
            // commitNow attaches the fragment before onCreate returns, so the refresh handler and
            // onPostCreate find it in place.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_cardbag_list_content, myList).commitNow();
        } else {
            cardList = new CardbagListFragment();
            cardList.setTouchPtrFrameLayout(refreshView);
            cardList.setmCall(success -> refreshView.refreshComplete());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_cardbag_list_content, cardList).commitNow();
        }
        refreshView.setCMPPullToRefreshHandler(new CMPCardHomePullRefreshDefaultHandler() {
            @Override
            public void onRefresh(CMPCardHomePullToRefreshView view) {
                // Exactly one of the two fragments was set in onCreate, so this branch always
                // reaches the one on screen.
                if (myList != null) {
                    myList.getListData(1);
                } else {
                    cardList.getListData(1);
                }
            }
        });
    }

    /** The lists load once the fragments are ready (after onActivityCreated). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (myList != null) {
            myList.setmData(tab);
        } else {
            cardList.setmData(tab);
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
