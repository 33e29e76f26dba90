package com.peldania.peldania.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.my.bean.BorrowBean;

import java.util.List;

/**
 * 我的借款列表：金额、期数、借款日期
 */
public class BorrowAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BorrowBean.BorrowBeanDataEntity> datas;

    public BorrowAdapter(List<BorrowBean.BorrowBeanDataEntity> datas, Context context) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<BorrowBean.BorrowBeanDataEntity> datas) {
        this.datas = datas;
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
            convertView = inflater.inflate(R.layout.item_borrow, parent, false);
            holder.amount = (TextView) convertView.findViewById(R.id.borrow_amount);
            holder.cycle = (TextView) convertView.findViewById(R.id.borrow_cycle);
            holder.date = (TextView) convertView.findViewById(R.id.borrow_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BorrowBean.BorrowBeanDataEntity item = datas.get(position);
        holder.amount.setText("借款金额：" + item.getAmount() + "元");
        holder.cycle.setText("借款期数：" + item.getCycle() + "期");
        holder.date.setText("借款日期：" + item.getBorrowDate());
        return convertView;
    }

    class ViewHolder {
        TextView amount;
        TextView cycle;
        TextView date;
    }
}
