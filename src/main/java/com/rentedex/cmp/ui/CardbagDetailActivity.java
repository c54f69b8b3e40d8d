/*
 * Loads one invoice's fields on create and hands them to the adapter, which calls back into
 * call(type, position) to open the date, time and kind pickers. Their results are written into the
 * adapter, which holds the edited values until save() posts them. Both the load reply and the save
 * reply go through Reply, which unwraps data only on code 200, then through showCheck, which
 * pushes the verify status and field errors into the adapter.
 */
package com.rentedex.cmp.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cpm.lib_cardbag.adapter.DetailCardbagItemAdapter;
import com.rentedex.cpm.lib_cardbag.adapter.DetailCardbagItemAdapter.DetailCardbagItemAdapterType;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceDetails;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An invoice's details (extras invoiceId, edit, and listData, the package's invoices): its fields
 * as DetailCardbagItemAdapter shows them, dates and the kind picked in dialogs, and, when it may
 * be edited, saved to the server, which checks them and answers the invoice's verify status and
 * the fields' errors.
 */
public class CardbagDetailActivity extends CMPBaseActivity implements DetailCardbagItemAdapter.DetailCardbagItemAdapterCall {
    private static final Gson GSON = new Gson();
    /**
     * Falls back to -1 when the extra is missing, and the detail request then asks for id=-1.
     */
    private long invoiceId;
    private DetailCardbagItemAdapter adapter;
    private TextView tvMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_detail);
        invoiceId = getIntent().getLongExtra("invoiceId", -1);
        boolean edit = getIntent().getBooleanExtra("edit", false);
        @SuppressWarnings("unchecked")
        List<InvoiceData> listData = (List<InvoiceData>) getIntent().getSerializableExtra("listData");
        // Only the title comes from listData. The invoice with a matching id sets it, the last one
        // wins if several match, and with no match or no list the layout's title stays.
        if (listData != null) {
            for (InvoiceData invoice : listData) {
                if (invoice.getId() == invoiceId) {
                    ((TextView) findViewById(R.id.tv_cardbag_detail_title)).setText(invoice.getModelName());
                }
            }
        }
        // This activity implements DetailCardbagItemAdapterCall, so the adapter's calls come back
        // to call(type, position), which opens the pickers.
        adapter = new DetailCardbagItemAdapter(this, edit, this);
        RecyclerView recyclerView = findViewById(R.id.rv_cardbag_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tvMore = findViewById(R.id.tv_cardbag_detail_more);
        tvMore.setOnClickListener(v -> {
            adapter.setShowMore();
            // The label follows the adapter's state after the toggle, and then every row redraws.
            tvMore.setText(adapter.isShowMore() ? R.string.card_detail_less : R.string.card_detail_more);
            adapter.notifyDataSetChanged();
        });
        View save = findViewById(R.id.bt_cardbag_detail_save);
        // GONE rather than disabled, so save() can't be reached when edit is false.
        save.setVisibility(edit ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> save());
        findViewById(R.id.iv_cardbag_detail_back).setOnClickListener(v -> finish());
        OkHttpRequestUtil.getAsync(CardbagCommonType.getUrl("invoice/detail?id=" + invoiceId), 30 * 1000L, null, new Reply() {
            @Override
            void onData(JsonObject data) {
                List<InvoiceDetails> details = GSON.fromJson(data.get("details"), new TypeToken<List<InvoiceDetails>>() {
                }.getType());
                adapter.setDataList(details);
                // Seven or more fields show the toggle; six or fewer hide it.
                tvMore.setVisibility(details.size() > 6 ? View.VISIBLE : View.GONE);
                // The load reply is checked too, so status and errors show on open, not only after
                // a save.
                showCheck(data);
            }
        });
    }

    /** Sends the edited fields; the server's check comes back on the rows. */
    private void save() {
        // Every row is sent, changed or not, as an index and value pair under the invoice id.
        List<Map<String, String>> fields = new ArrayList<>();
        for (InvoiceDetails detail : adapter.getInvoicedetailList()) {
            Map<String, String> field = new HashMap<>();
            field.put("index", detail.getIndex());
            field.put("value", detail.getValue());
            fields.add(field);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("id", invoiceId);
        body.put("details", fields);
        OkHttpRequestUtil.postAsync("invoiceUpdate", CardbagCommonType.getUrl("invoice/update"), GSON.toJson(body),
                30 * 1000L, "application/json", new HashMap<>(), new Reply() {
                    @Override
                    void onData(JsonObject data) {
                        // Reached only for code 200 with a data object, so the saved toast never
                        // follows a failed save.
                        showCheck(data);
                        ToastCommonUtil.showToast(getString(R.string.card_detail_saved));
                    }
                });
    }

    /** The invoice's verify status, the fields' errors (validInfo) and the verification's finding. */
    private void showCheck(JsonObject data) {
        // verifyStatus is read with no has() check, unlike the two keys below, so every reply
        // handed here must carry it.
        adapter.setVerifyStatus(data.get("verifyStatus").getAsInt());
        // A missing validInfo or verifyInfo keeps the adapter's earlier values rather than
        // clearing them.
        if (data.has("validInfo")) {
            adapter.setValidInfo(GSON.fromJson(data.get("validInfo"), new TypeToken<Map<String, String>>() {
            }.getType()));
        }
        if (data.has("verifyInfo")) {
            adapter.setVerifyInfo(GSON.fromJson(data.get("verifyInfo"), new TypeToken<Map<String, Object>>() {
            }.getType()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void call(int type, int position) {
        // Dates and times both start with the date picker; only TYPE_TIME then chains a 24-hour
        // time picker seeded from the same calendar.
        if (type == DetailCardbagItemAdapterType.TYPE_DATE || type == DetailCardbagItemAdapterType.TYPE_TIME) {
            Calendar calendar = Calendar.getInstance();
            String value = adapter.getData(position).getValue();
            // The row's value seeds the pickers only if it is all digits, read as epoch
            // milliseconds; null or formatted text leaves them at now.
            if (value != null && value.matches("\\d+")) {
                calendar.setTimeInMillis(Long.parseLong(value));
            }
            new DatePickerDialog(this, (view, year, month, day) -> {
                // The picker's month is 0-based like Calendar's, so it goes in unchanged.
                calendar.set(year, month, day);
                if (type == DetailCardbagItemAdapterType.TYPE_DATE) {
                    setDate(type, position, DetailCardbagItemAdapter.DATE_PARTTEN, calendar);
                } else {
                    new TimePickerDialog(this, (timeView, hour, minute) -> {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        setDate(type, position, DetailCardbagItemAdapter.TIME_PARTTEN, calendar);
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (type == DetailCardbagItemAdapterType.TYPE_KIND) {
            // The tapped index picks the same position in both arrays, so the third name stores
            // the third code. This holds only while keySet and values of KINDS iterate in the same
            // order.
            List<String> codes = new ArrayList<>(CardbagCommonType.KINDS.keySet());
            String[] names = CardbagCommonType.KINDS.values().toArray(new String[0]);
            new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
                adapter.setData(type, position, codes.get(which));
                adapter.notifyItemChanged(position);
            }).show();
        }
    }

    private void setDate(int type, int position, String pattern, Calendar calendar) {
        // SimpleDateFormat uses the device's default locale and time zone, and the formatted text,
        // not milliseconds, becomes the row's value.
        adapter.setData(type, position, new SimpleDateFormat(pattern).format(calendar.getTime()));
        adapter.notifyItemChanged(position);
    }

    /** A card bag reply: its data on code 200, else its message shown. */
    private abstract class Reply extends CMPStringHttpResponseHandler {
        abstract void onData(JsonObject data);

        @Override
        public void onSuccess(String json) {
            // code is compared as text, so both "200" and a numeric 200 pass. A 200 whose data is
            // missing or not an object falls to the toast.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonElement data = root.get("data");
            if ("200".equals(root.get("code").getAsString()) && data != null && data.isJsonObject()) {
                onData(data.getAsJsonObject());
            } else {
                ToastCommonUtil.showToast(root.get("message").getAsString());
            }
        }

        @Override
        public void onError(JSONObject error) {
            // The app's generic HTTP error text stands in when the error carries no message.
            ToastCommonUtil.showToast(error.optString("message", getString(R.string.card_http_error)));
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
