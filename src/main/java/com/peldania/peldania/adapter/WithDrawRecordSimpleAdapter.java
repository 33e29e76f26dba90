package com.peldania.peldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.entity.WithDrawRecord;

import java.util.List;

/**
 * 提现记录列表：金额、支付宝账号、时间
 */
public class WithDrawRecordSimpleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<WithDrawRecord> datas;

    public WithDrawRecordSimpleAdapter(Context context, List<WithDrawRecord> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_withdraw_record, parent, false);
            holder.money = (TextView) convertView.findViewById(R.id.record_money);
            holder.account = (TextView) convertView.findViewById(R.id.record_account);
            holder.time = (TextView) convertView.findViewById(R.id.record_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WithDrawRecord record = datas.get(position);
        holder.money.setText("提现 " + record.getMoney() + " 元");
        holder.account.setText("支付宝：" + record.getAlipayAccount());
        holder.time.setText(record.getCreateTime());
        return convertView;
    }

    class ViewHolder {
        TextView money;
        TextView account;
        TextView time;
    }
}
