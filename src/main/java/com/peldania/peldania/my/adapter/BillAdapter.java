/*
 * Shows a list of bill entries as rows of item_bill, each filling five text views with amount,
 * monthly repayment, day, stage and cycle. Null or empty input from the constructor or setDatas
 * becomes a new empty ArrayList, so size and get calls never meet a null list. Recycled rows reuse
 * the ViewHolder saved in their tag, so findViewById runs once per inflated row.
 */
package com.peldania.peldania.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.my.bean.BillEntity;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BillEntity.BillDataEntity> datas;

    public List<BillEntity.BillDataEntity> getDatas() {
        return datas;
    }

    /**
     * An empty list is replaced too, so a list passed in with no items and filled later is not the
     * one this adapter reads.
     */
    public void setDatas(List<BillEntity.BillDataEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
    }

    public BillAdapter(Context context, List<BillEntity.BillDataEntity> datas) {
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // Row position is returned as the id, so ids are not tied to the bill itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_bill, null);
            holder.bill_tol = (TextView) convertView.findViewById(R.id.bill_tol);
            holder.bill_month = (TextView) convertView.findViewById(R.id.bill_month);
            holder.bill_data = (TextView) convertView.findViewById(R.id.bill_data);
            holder.bill_unpay = (TextView) convertView.findViewById(R.id.bill_unpay);
            holder.bill_tolpay = (TextView) convertView.findViewById(R.id.bill_tolpay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The getters already return String; concatenating with "" only turns a null value into
        // the text "null".
        holder.bill_tol.setText("" + datas.get(position).getAmount());
        holder.bill_month.setText("" + datas.get(position).getMonthlyRepayment());
        // Passed without concatenation, so a null day leaves the text view empty instead of
        // showing null, since TextView treats null as empty text.
        holder.bill_data.setText(datas.get(position).getDay());
        holder.bill_unpay.setText("" + datas.get(position).getStage());
        holder.bill_tolpay.setText("" + datas.get(position).getCycle());
        return convertView;
    }

    /**
     * Holds the five text views looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView bill_tol;
        TextView bill_month;
        TextView bill_data;
        TextView bill_unpay;
        TextView bill_tolpay;

    }
}
