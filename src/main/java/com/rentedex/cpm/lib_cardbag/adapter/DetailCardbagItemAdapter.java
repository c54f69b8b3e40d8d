/*
 * Shows a list of InvoiceDetails rows as a form of labelled fields in a RecyclerView, picking one
 * of five row layouts from each row's type code and its index string. Input rows write typed text
 * straight back into their InvoiceDetails object. Taps on other rows go to the
 * DetailCardbagItemAdapterCall callback, and setData stores the value that comes back, turning
 * date and time text into millisecond strings. Error messages collected in errorMap, the
 * adapter-wide canEdit flag and verifyStatus decide what each bound row shows and whether it
 * reacts to input. getItemCount shows at most six rows until show-more is switched on.
 */
package com.rentedex.cpm.lib_cardbag.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceDetails;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailCardbagItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<InvoiceDetails> listData;

    /**
     * Row limit while collapsed: with 10 rows getItemCount returns 6, with 4 rows it returns 4.
     */
    private final int MORE_MAX_ITEM = 6;

    /**
     * Error text keyed by a row's getIndex() string and read during binding. Only setVerifyInfo
     * and setValidInfo write it, and nothing in this class removes entries, so a message stays for
     * its key once stored.
     */
    private Map<String, String> errorMap = new HashMap<>();

    private boolean isShowMore;

    /**
     * Internal view type codes returned by getItemViewType; the select, date and kind codes all
     * share the select layout in onCreateViewHolder.
     */
    private static final int HEAD_VIEW = 0;
    private static final int LIST_INPUT_VIEW = 1;
    private static final int LIST_SELECT_TYPE_VIEW = 2;
    private static final int LIST_SELECT_DATE_VIEW = 3;
    private static final int LIST_JUMP_VIEW = 4;
    private static final int LIST_SHOW_NAME = 5;
    private static final int LIST_SELECT_KIND_VIEW = 6;

    /**
     * SimpleDateFormat pattern used both to parse picked text in setData and to format stored
     * milliseconds when binding, so the two stay in step; TIME_PARTTEN plays the same role for
     * time rows.
     */
    public static final String DATE_PARTTEN = "yyyy\u5e74MM\u6708dd\u65e5";
    public static final String TIME_PARTTEN = "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";

    /**
     * Adapter-wide switch: when false every row is read-only, whatever its own flags say.
     */
    private boolean canEdit;
    /**
     * Status code 0 to 4 that picks the head row's badge; 0 and 1 also lock rows whose valid-used
     * flag is set and turn name rows grey.
     */
    private int verifyStatus;

    private DetailCardbagItemAdapterCall mCall;

    /**
     * The list starts empty and verifyStatus starts at 0, so until setVerifyStatus is called rows
     * are judged as if status were 0.
     */
    public DetailCardbagItemAdapter(Context mContext, boolean canEdit, DetailCardbagItemAdapterCall mCall) {
        this.mContext = mContext;
        this.mCall = mCall;
        listData = new ArrayList<>();
        this.canEdit = canEdit;
    }

    /**
     * Receives either a row's type code or TYPE_KIND for the "kind" row, plus the adapter position
     * that was bound.
     */
    public interface DetailCardbagItemAdapterCall {
        void call(int type, int position);
    }


    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list do not show here, but edits made through this adapter still land in the caller's
     * InvoiceDetails objects. A null argument makes addAll throw.
     */
    public void setDataList(List<InvoiceDetails> datas) {
        if (null == listData) {
            listData = new ArrayList<>();
        }
        listData.clear();
        listData.addAll(datas);
    }


    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * Stores one message per call, taken from the "field" and "msg" entries; if either key is
     * absent nothing is stored, and a repeated field replaces its earlier message.
     */
    public void setVerifyInfo(Map<String, Object> info) {
        if (null != info && info.containsKey("field")) {
            String key = info.get("field").toString();
            String v = null;
            if (info.containsKey("msg")) {
                v = info.get("msg").toString();
            }
            if (null != key && null != v) {
                errorMap.put(key, v);
            }
        }
    }

    /**
     * Merges every entry with a non-null key. A null or empty value is stored but binds as no
     * error, because TextUtils.isEmpty treats both as empty.
     */
    public void setValidInfo(Map<String, String> vaildInfo) {
        if (null != vaildInfo) {
            Iterator<Map.Entry<String, String>> it = vaildInfo.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> next = it.next();
                if (null != next.getKey()) {
                    errorMap.put(next.getKey(), next.getValue());
                }
            }
        }
    }

    public void setShowMore(boolean showMore) {
        this.isShowMore = showMore;
    }

    /**
     * Flips the flag; getItemCount reads it, so a list with 10 rows moves between 6 and 10 visible
     * rows.
     */
    public void setShowMore() {
        this.isShowMore = !isShowMore;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public DetailCardbagItemAdapterCall getmCall() {
        return mCall;
    }

    public InvoiceDetails getData(int index) {
        return listData == null ? null : listData.get(index);
    }

    /**
     * Returns only rows whose type is one of the eight value types, 0x0 to 0x7, leaving out head,
     * select, jump and name rows. All rows in the list are checked, not just the visible ones, and
     * the result holds the same objects the input rows edit.
     */
    public List<InvoiceDetails> getInvoicedetailList() {
        List<InvoiceDetails> returnv = new ArrayList<>();
        for (InvoiceDetails invoiceDetail : listData) {
            switch (invoiceDetail.getType()) {
                case DetailCardbagItemAdapterType.TYPE_ARRAY:
                case DetailCardbagItemAdapterType.TYPE_INT:
                case DetailCardbagItemAdapterType.TYPE_LONG:
                case DetailCardbagItemAdapterType.TYPE_DOUBLE:
                case DetailCardbagItemAdapterType.TYPE_STRING:
                case DetailCardbagItemAdapterType.TYPE_ARRAY_FLAT:
                case DetailCardbagItemAdapterType.TYPE_DATE:
                case DetailCardbagItemAdapterType.TYPE_TIME:
                    returnv.add(invoiceDetail);
                    break;
            }
        }
        return returnv;
    }

    /**
     * The type argument, not the row's own type, decides how result is stored. For TYPE_DATE the
     * text is parsed with DATE_PARTTEN and stored as epoch milliseconds; text that does not parse
     * is stored unchanged, so binding later shows it as typed.
     */
    public void setData(int type, int index, String result) {
        // An index past the end or an empty list is ignored instead of throwing.
        if (ListUtils.isEmpty(listData) || listData.size() <= index) return;
        if (null == listData.get(index)) return;
        InvoiceDetails data = listData.get(index);
        if (type == DetailCardbagItemAdapterType.TYPE_DATE) {
            try {
                SimpleDateFormat ddf = new SimpleDateFormat(DATE_PARTTEN);
                Date parse = ddf.parse(result);
                data.setValue(String.valueOf(parse.getTime()));
            } catch (ParseException e) {
                data.setValue(result);
            }
        } else if (type == DetailCardbagItemAdapterType.TYPE_TIME) {
            try {
                SimpleDateFormat ddf = new SimpleDateFormat(TIME_PARTTEN);
                Date parse = ddf.parse(result);
                data.setValue(String.valueOf(parse.getTime()));
            } catch (ParseException e) {
                data.setValue(result);
            }
        } else {
            data.setValue(result);
        }
    }


    /**
     * viewType comes from getItemViewType; the three select-style codes share one layout and one
     * holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEAD_VIEW://head
                View inflaterHead = LayoutInflater.from(mContext).inflate(R.layout.item_cardbag_detail_list_head, parent, false);
                holder = new DetailHeadViewHolder(inflaterHead);
                break;
            case LIST_INPUT_VIEW://input
                View inflaterInput = LayoutInflater.from(mContext).inflate(R.layout.item_cardbag_detail_list_input, parent, false);
                holder = new DetailInputViewHolder(inflaterInput);
                break;
            case LIST_SELECT_TYPE_VIEW://other
            case LIST_SELECT_DATE_VIEW://other
            case LIST_SELECT_KIND_VIEW://other
                View inflaterSelect = LayoutInflater.from(mContext).inflate(R.layout.item_cardbag_detail_list_select, parent, false);
                holder = new DetailSelectViewHolder(inflaterSelect);
                break;
            case LIST_JUMP_VIEW://jump
                View inflaterJump = LayoutInflater.from(mContext).inflate(R.layout.item_cardbag_detail_list_jump, parent, false);
                holder = new DetailJumpViewHolder(inflaterJump);
                break;
            case LIST_SHOW_NAME://name
                View inflaterName = LayoutInflater.from(mContext).inflate(R.layout.item_cardbag_detail_list_un_edit, parent, false);
                holder = new DetailNameViewHolder(inflaterName);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always reads from the full list; while collapsed the position is below getItemCount, so
        // it stays in range.
        final InvoiceDetails invoicedetails = listData.get(position);
        if (holder instanceof DetailHeadViewHolder) {
            DetailHeadViewHolder holder1 = (DetailHeadViewHolder) holder;
            // A head row's value is shown as its title.
            holder1.tvTitle.setText(invoicedetails.getValue());
            // Codes 0 to 4 each pick a badge; any other value sets no image here.
            switch (verifyStatus) {
                case 0://验证成功
                    holder1.ivVerifyTag.setImageResource(R.drawable.card_verify_success);
                    break;
                case 1://不合法的发票
                    holder1.ivVerifyTag.setImageResource(R.drawable.card_verify_invalid);
                    break;
                case 2://验证为假
                    holder1.ivVerifyTag.setImageResource(R.drawable.card_verify_fake);
                    break;
                case 3://验证失败
                    holder1.ivVerifyTag.setImageResource(R.drawable.card_verify_not);
                    break;
                case 4://无需验证
                    holder1.ivVerifyTag.setImageResource(R.drawable.card_verify_need_not);
                    break;
            }
        } else if (holder instanceof DetailInputViewHolder) {
            // Looks up the message by the row's index string, the same key that setVerifyInfo and
            // setValidInfo store under.
            String error = errorMap.get(invoicedetails.getIndex());
            if (TextUtils.isEmpty(error)) {
                ((DetailInputViewHolder) holder).tvError.setVisibility(View.GONE);
            } else {
                ((DetailInputViewHolder) holder).tvError.setVisibility(View.VISIBLE);
                ((DetailInputViewHolder) holder).tvError.setText(error);
            }

            ((DetailInputViewHolder) holder).tvKey.setText(invoicedetails.getDesc());
            ((DetailInputViewHolder) holder).edtValue.removeTextChangedListener(((DetailInputViewHolder) holder).watcher);
            ((DetailInputViewHolder) holder).edtValue.setText(invoicedetails.getValue());
            // isCanEdit already checks canEdit; a locked field is disabled, greyed and shows no
            // hint.
            if (!canEdit || !isCanEdit(invoicedetails)) {//不能编辑
                ((DetailInputViewHolder) holder).edtValue.setEnabled(false);
                ((DetailInputViewHolder) holder).edtValue.setTextColor(mContext.getResources().getColor(R.color.card_text_999999));
                ((DetailInputViewHolder) holder).edtValue.setHint("");
            } else {//可编辑
                ((DetailInputViewHolder) holder).edtValue.setEnabled(true);
                ((DetailInputViewHolder) holder).edtValue.setTextColor(mContext.getResources().getColor(R.color.card_text_333333));
                ((DetailInputViewHolder) holder).edtValue.setHint(R.string.card_item_et_hint);
            }
            // Keyboard by value type: doubles allow a sign and a decimal point, ints and longs
            // allow only a sign, all other types take text; every case adds the multi-line flag.
            switch (invoicedetails.getType()) {
                case DetailCardbagItemAdapterType.TYPE_DOUBLE:
                    ((DetailInputViewHolder) holder).edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
                case DetailCardbagItemAdapterType.TYPE_INT:
                case DetailCardbagItemAdapterType.TYPE_LONG:
                    ((DetailInputViewHolder) holder).edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
                default:
                    ((DetailInputViewHolder) holder).edtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
            }
            // A new watcher is made for each bind because it holds this bind's row. The previous
            // bind's watcher was removed just before setText, so loading this row's value cannot
            // write into the row the view showed before.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is written straight into the row object, so getInvoicedetailList
                    // sees it without any extra save step.
                    invoicedetails.setValue(s.toString());
                }
            };
            ((DetailInputViewHolder) holder).edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The watcher is attached only while the field has focus, so text set by code
                    // on an unfocused field never writes back.
                    if (hasFocus) {
                        ((DetailInputViewHolder) holder).edtValue.addTextChangedListener(watcher);
                    } else {
                        ((DetailInputViewHolder) holder).edtValue.removeTextChangedListener(watcher);
                    }
                }
            });
            ((DetailInputViewHolder) holder).watcher = watcher;
            // A view bound while it already has focus gets no focus-change event, so the watcher
            // is attached here directly.
            if (((DetailInputViewHolder) holder).edtValue.hasFocus()) {
                ((DetailInputViewHolder) holder).edtValue.addTextChangedListener(watcher);
            }
        } else if (holder instanceof DetailSelectViewHolder) {
            String error = errorMap.get(invoicedetails.getIndex());
            if (TextUtils.isEmpty(error)) {
                ((DetailSelectViewHolder) holder).tvError.setVisibility(View.GONE);
            } else {
                ((DetailSelectViewHolder) holder).tvError.setVisibility(View.VISIBLE);
                ((DetailSelectViewHolder) holder).tvError.setText(error);
            }

            ((DetailSelectViewHolder) holder).tvKey.setText(invoicedetails.getDesc());
            // Select rows are never disabled; only the value colour shows whether a tap will reach
            // the callback.
            if (!canEdit || !isCanEdit(invoicedetails)) {//不能编辑
                ((DetailSelectViewHolder) holder).tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_999999));
            } else {//可编辑
                ((DetailSelectViewHolder) holder).tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_blue));
            }
            // The "kind" row shows the label CardbagCommonType gives for its stored value rather
            // than the raw value; this check ignores case.
            if ("kind".equalsIgnoreCase(invoicedetails.getIndex())) {
                ((DetailSelectViewHolder) holder).tvValue.setText(CardbagCommonType.getKindValue(invoicedetails.getValue()));
            } else if (invoicedetails.getType() == DetailCardbagItemAdapterType.TYPE_DATE) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_PARTTEN);
                // An empty value shows blank text. A millisecond count written by setData is
                // formatted; any other value is shown as it is.
                if (!TextUtils.isEmpty(invoicedetails.getValue())) {
                    try {
                        Date date = new Date();
                        // Long.parseLong succeeds only on a plain millisecond string such as
                        // setData stores; text that setData could not parse throws
                        // NumberFormatException and is shown as stored.
                        date.setTime(Long.parseLong(invoicedetails.getValue()));
                        ((DetailSelectViewHolder) holder).tvValue.setText(sdf.format(date));
                    } catch (NumberFormatException e) {
                        ((DetailSelectViewHolder) holder).tvValue.setText(invoicedetails.getValue());
                    }
                } else {
                    ((DetailSelectViewHolder) holder).tvValue.setText("");
                }
            } else if (invoicedetails.getType() == DetailCardbagItemAdapterType.TYPE_TIME) {
                // Same steps as the date branch, but uses TIME_PARTTEN so hours and minutes are
                // shown as well.
                SimpleDateFormat sdf = new SimpleDateFormat(TIME_PARTTEN);
                if (!TextUtils.isEmpty(invoicedetails.getValue())) {
                    try {
                        Date date = new Date();
                        date.setTime(Long.parseLong(invoicedetails.getValue()));
                        ((DetailSelectViewHolder) holder).tvValue.setText(sdf.format(date));
                    } catch (NumberFormatException e) {
                        ((DetailSelectViewHolder) holder).tvValue.setText(invoicedetails.getValue());
                    }
                } else {
                    ((DetailSelectViewHolder) holder).tvValue.setText("");
                }
            } else {
                ((DetailSelectViewHolder) holder).tvValue.setText(invoicedetails.getValue());
            }
        } else if (holder instanceof DetailJumpViewHolder) {
            String error = errorMap.get(invoicedetails.getIndex());
            if (TextUtils.isEmpty(error)) {
                ((DetailJumpViewHolder) holder).tvError.setVisibility(View.GONE);
            } else {
                ((DetailJumpViewHolder) holder).tvError.setVisibility(View.VISIBLE);
                ((DetailJumpViewHolder) holder).tvError.setText(error);
            }
            ((DetailJumpViewHolder) holder).tvKey.setText(invoicedetails.getDesc());
            ((DetailJumpViewHolder) holder).tvValue.setText(invoicedetails.getValue());

            // Jump rows show their stored value unchanged; only the colour reflects whether the
            // row can be edited.
            if (!canEdit || !isCanEdit(invoicedetails)) {//不能编辑
                ((DetailJumpViewHolder) holder).tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_999999));
            } else {//可编辑
                ((DetailJumpViewHolder) holder).tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_blue));
            }
        } else if (holder instanceof DetailNameViewHolder) {
            DetailNameViewHolder hd = (DetailNameViewHolder) holder;
            hd.tvKey.setText(invoicedetails.getDesc());
            hd.tvValue.setText(invoicedetails.getValue());
            // Name rows use only canEdit and verifyStatus for their colour, not the row's edit
            // flag; with canEdit true, statuses 0 and 1 show grey and 2 to 4 show blue.
            if (canEdit && 0 != verifyStatus && 1 != verifyStatus) {
                //可编辑
                hd.tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_blue));
            } else {
                //不能编辑
                hd.tvValue.setTextColor(mContext.getResources().getColor(R.color.card_text_999999));
            }
        }

        // Every row type, head rows included, gets this listener. The position captured is the one
        // from this bind.
        holder.itemView.setOnClickListener(v -> {
            if (null != mCall) {
                // Taps on locked rows are dropped, so the callback never opens a picker for a
                // field that cannot change.
                if (!isCanEdit(invoicedetails)) return;
                // The "kind" row reports TYPE_KIND instead of its own type; for example, a date
                // row at position 3 reports TYPE_DATE (0x6) and 3.
                if ("kind".equals(invoicedetails.getIndex())) {
                    mCall.call(DetailCardbagItemAdapterType.TYPE_KIND, position);
                } else {
                    mCall.call(invoicedetails.getType(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Show-more returns every row; otherwise the count is capped at MORE_MAX_ITEM.
        if (isShowMore) {
            return listData.size();
        } else {
            if (listData.size() >= MORE_MAX_ITEM) {
                return MORE_MAX_ITEM;
            } else {
                return listData.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The index check comes before the type switch, so a "kind" row always gets the kind view
        // whatever its type; this match is case-sensitive.
        if ("kind".equals(listData.get(position).getIndex())) {
            return LIST_SELECT_KIND_VIEW;
        }
        switch (listData.get(position).getType()) {
            case DetailCardbagItemAdapterType.TYPE_HEAD:
                return HEAD_VIEW;
            case DetailCardbagItemAdapterType.TYPE_SELECT:
                return LIST_SELECT_TYPE_VIEW;
            case DetailCardbagItemAdapterType.TYPE_DATE:
            case DetailCardbagItemAdapterType.TYPE_TIME:
                return LIST_SELECT_DATE_VIEW;
            case DetailCardbagItemAdapterType.TYPE_JUMP_RELETA:
            case DetailCardbagItemAdapterType.TYPE_JUMP_SCHEDULE:
            case DetailCardbagItemAdapterType.TYPE_JUMP_SOURCE:
                return LIST_JUMP_VIEW;
            case DetailCardbagItemAdapterType.TYPE_NAME:
                return LIST_SHOW_NAME;
            // Every remaining type, the eight value types and TYPE_MORE included, gets the text
            // input row.
            default:
                return LIST_INPUT_VIEW;
        }
    }

    /**
     * 判断条件是否可编辑（通过条件）
     *
     * @param invoicedetails
     * @return
     */
    public boolean isCanEdit(InvoiceDetails invoicedetails) {
        // A null row counts as editable. Otherwise checks run in order: adapter switch, edit flag
        // "0", then under verifyStatus 0 or 1 the valid-used flag; a row with that flag set is
        // locked at status 1 but editable at status 3.
        if (null == invoicedetails) return true;
        if (!canEdit) return false;
        if ("0".equals(invoicedetails.getEditFlag())) return false;
        if (0 == verifyStatus || 1 == verifyStatus) {
            if (invoicedetails.isValidUsedFlag()) return false;
        }
        return true;
    }

    /**
     * Row type codes: 0x0 to 0x7 carry values, the rest pick special layouts. In this class
     * TYPE_KIND is only passed to the callback and is never read as a row's type.
     */
    public interface DetailCardbagItemAdapterType {

        int TYPE_MORE = -1;
        int TYPE_ARRAY = 0x0;
        int TYPE_INT = 0x1;
        int TYPE_LONG = 0x2;
        int TYPE_DOUBLE = 0x3;
        int TYPE_STRING = 0x4;
        int TYPE_ARRAY_FLAT = 0x5;
        int TYPE_DATE = 0x6;
        int TYPE_TIME = 0x7;
        int TYPE_SELECT = 0x61;
        int TYPE_KIND = 1103;
        int TYPE_JUMP_RELETA = 0x62;
        int TYPE_JUMP_SCHEDULE = 0x64;
        int TYPE_JUMP_SOURCE = 0x65;
        int TYPE_NAME = 1102;
        int TYPE_HEAD = 0x63;
    }

    /**
     * Holds the title text and verify badge of the head row.
     */
    class DetailHeadViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivVerifyTag;

        private TextView tvTitle;

        public DetailHeadViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_fragment_cardbag_detail_bill);
            ivVerifyTag = (ImageView) itemView.findViewById(R.id.iv_item_card_verify_tag);
        }

    }


    /**
     * Key, value and error views of a jump row.
     */
    class DetailJumpViewHolder extends RecyclerView.ViewHolder {

        private TextView tvKey;
        private TextView tvValue;
        private TextView tvError;

        public DetailJumpViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tv_detail_bill_jump_key);
            tvValue = (TextView) itemView.findViewById(R.id.tv_detail_bill_jump_value);
            tvError = (TextView) itemView.findViewById(R.id.tv_item_card_detail_list_jump_error);
        }

    }

    /**
     * Key, value and error views shared by select, date, time and kind rows.
     */
    class DetailSelectViewHolder extends RecyclerView.ViewHolder {

        private TextView tvKey;
        private TextView tvValue;
        private TextView tvError;


        public DetailSelectViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tv_detail_bill_type);
            tvValue = (TextView) itemView.findViewById(R.id.tv_detail_bill_type_key);
            tvError = (TextView) itemView.findViewById(R.id.tv_item_card_detail_list_select_error);
        }


    }

    /**
     * Key and value views of the read-only name row layout, found by the same ids the select
     * holder uses.
     */
    class DetailNameViewHolder extends RecyclerView.ViewHolder {

        private TextView tvKey;
        private TextView tvValue;


        public DetailNameViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tv_detail_bill_type);
            tvValue = (TextView) itemView.findViewById(R.id.tv_detail_bill_type_key);
        }


    }

    /**
     * Holds the input row's views and the watcher from its last bind.
     */
    class DetailInputViewHolder extends RecyclerView.ViewHolder {

        private TextView tvKey;
        private EditText edtValue;
        private TextView tvError;
        /**
         * Kept so the next bind can detach this watcher before loading another row's text.
         */
        private TextWatcher watcher;

        public DetailInputViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.ll_detail_bill_extra_key);
            edtValue = (EditText) itemView.findViewById(R.id.ll_detail_bill_extra_value);
            tvError = (TextView) itemView.findViewById(R.id.tv_item_card_detail_list_input_error);
        }


    }

}
