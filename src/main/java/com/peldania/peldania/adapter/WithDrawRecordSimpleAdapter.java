/*
 * Binds each withdrawal record to a row of item_withdraw_record, showing the amount, the Alipay
 * account and the time. Row inflation and view reuse come from CommonAdapter.
 */
package com.peldania.peldania.adapter;

import android.content.Context;

import com.peldania.peldania.R;
import com.peldania.peldania.entity.WithDrawRecord;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;

import java.util.List;

/**
 * 提现记录列表：金额、支付宝账号、时间
 */
public class WithDrawRecordSimpleAdapter extends CommonAdapter<WithDrawRecord> {

    public WithDrawRecordSimpleAdapter(Context context, List<WithDrawRecord> datas) {
        super(context, datas, R.layout.item_withdraw_record);
    }

    @Override
    public void convert(CommonViewHolder helper, WithDrawRecord record) {
        // The chained setText calls all go through one holder. A null money or account value
        // prints as the text null inside its label.
        helper.setText(R.id.record_money, "提现 " + record.getMoney() + " 元")
                .setText(R.id.record_account, "支付宝：" + record.getAlipayAccount())
                .setText(R.id.record_time, record.getCreateTime());
    }
}
