/*
 * Lists the offline contacts stored in the default Realm for the signed-in user's server and user
 * id, sorted by name spelling, and dials a contact's mobile number on tap. Each refresh rebuilds
 * the rows from the database.
 */
package com.rentedex.cmp.ui.offlinecontacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.OffUserRealmObj;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The address book tab of older servers: the colleagues kept on the device (offline contacts of
 * the current user), by name; a tap dials the person's mobile number.
 */
public class ContactFragment extends LifecycleFragment {
    private ListView list;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        list = view.findViewById(R.id.lv_contacts);
        empty = view.findViewById(R.id.tv_contacts_empty);
        // With no rows, the empty text shows in place of the list.
        list.setEmptyView(empty);
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // Called before the view exists, refresh has nothing to fill and returns.
        if (list == null) {
            return;
        }
        UserInfo user = CMPUserInfoManager.getUserInfo();
        List<OffUserRealmObj> people = new ArrayList<>();
        if (user != null) {
            Realm realm = Realm.getDefaultInstance();
            // copyFromRealm returns detached copies, so the contacts stay readable in the click
            // handler after the Realm is closed below.
            people.addAll(realm.copyFromRealm(realm.where(OffUserRealmObj.class).equalTo("serverID", user.getServerID())
                    .equalTo("userID", user.getUserID()).sort("nameSpell").findAll()));
            realm.close();
        }
        List<String> rows = new ArrayList<>();
        for (OffUserRealmObj person : people) {
            // Example: department Sales and post Lead give "Sales · Lead"; an empty post gives
            // just the department.
            String detail = TextUtils.isEmpty(person.getPostName()) ? person.getDepName() : person.getDepName() + " · " + person.getPostName();
            // The row is the name alone when there is no detail, otherwise the name and the detail
            // on two lines.
            rows.add(TextUtils.isEmpty(detail) ? person.getName() : person.getName() + "\n" + detail);
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_contact, rows));
        list.setOnItemClickListener((parent, v, position, id) -> {
            // Rows were built in the same order as people, so the clicked position indexes the
            // contact directly.
            String phone = people.get(position).getMobilePhone();
            if (!TextUtils.isEmpty(phone)) {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    @Override
    public String getScreenShotPageTitle() {
        return getString(R.string.contact_title);
    }
}
