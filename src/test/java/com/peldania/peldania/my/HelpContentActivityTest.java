/*
 * Opens help from the my tab without logging in and checks the server's questions as list rows;
 * each row is its texts joined with spaces.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.peldania.peldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Help (帮助中心) from the my tab, logged out as well. */
@RunWith(RobolectricTestRunner.class)
public class HelpContentActivityTest {

    @Test
    public void listsTheServersQuestionsWithTheirAnswers() {
        List<String> rows = MyTab.rows((ListView) MyTab.open(R.id.bangzhuzhongxin).findViewById(R.id.help_list));
        // The server sends five entries, and each row reads as its bracketed category, then the
        // question, then the answer.
        assertEquals(5, rows.size());
        assertEquals("[授信审核] 授信需要哪些资料？ 本人身份证、学校信息、本人银行卡，以及父母、室友和紧急联系人的联系方式。", rows.get(0));
        assertEquals("[个人信息] 如何更换手机号？ 在个人信息中选择更换手机号，分别验证原手机号和新手机号。", rows.get(4));
    }
}
