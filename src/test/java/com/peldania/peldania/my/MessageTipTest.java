/*
 * Opens notices from the my tab as a newly registered user and checks that the list runs newest
 * first.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.peldania.peldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Notices (消息公告) from the my tab's horn. */
@RunWith(RobolectricTestRunner.class)
public class MessageTipTest {

    @Test
    public void listsTheServersNoticesNewestFirst() {
        MyTab.user("13950000701");
        List<String> rows = MyTab.rows((ListView) MyTab.open(R.id.person_message).findViewById(R.id.messagetip_list));
        // The newest notice is this user's registration welcome, with the mobile masked as
        // 139****0701 and a date starting with a four-digit year; the asterisks are escaped for
        // the regex.
        assertTrue(rows.get(0), rows.get(0).matches("欢迎新用户 用户139\\*\\*\\*\\*0701注册成功，获得新手现金奖励和优惠券 \\d{4}-.*"));
        // The last two rows are fixed, older notices, so they sit at the end of the list.
        assertTrue(rows.get(rows.size() - 2).startsWith("新手指南 完成基础信息、联系人和人脸认证后即可获得借款额度。"));
        assertTrue(rows.get(rows.size() - 1).startsWith("平台公告 还款日当天请确保银行卡余额充足"));
    }
}
