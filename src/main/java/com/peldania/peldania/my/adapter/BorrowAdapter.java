/*
 * Fills each row of R.layout.item_borrow with one borrow record's amount, period count and date,
 * taking the list and context in the reverse of the order the CommonAdapter constructor wants
 * them.
 */
package com.peldania.peldania.my.adapter;

import android.content.Context;

import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;
import com.peldania.peldania.my.bean.BorrowBean;

import java.util.List;

/**
 * 我的借款列表：金额、期数、借款日期
 */
public class BorrowAdapter extends CommonAdapter<BorrowBean.BorrowBeanDataEntity> {

    public BorrowAdapter(List<BorrowBean.BorrowBeanDataEntity> datas, Context context) {
        super(context, datas, R.layout.item_borrow);
    }

    public void setData(List<BorrowBean.BorrowBeanDataEntity> datas) {
        // Only swaps the list; nothing here asks the list view to redraw.
        mDatas = datas;
    }

    @Override
    public void convert(CommonViewHolder helper, BorrowBean.BorrowBeanDataEntity item) {
        // A null field prints as the text "null"; an amount of "5000" shows as 借款金额：5000元.
        helper.setText(R.id.borrow_amount, "借款金额：" + item.getAmount() + "元")
                .setText(R.id.borrow_cycle, "借款期数：" + item.getCycle() + "期")
                .setText(R.id.borrow_date, "借款日期：" + item.getBorrowDate());
    }
}
