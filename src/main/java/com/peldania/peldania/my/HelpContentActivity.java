/*
 * Help center screen that loads once on creation. A GET to the help path without user fields is
 * checked for success and parsed into HelpCenterBean from "data". The two categories are then
 * flattened into two-line rows of question and answer. Failures of any kind leave the list empty
 * without a message.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.bean.HelpCenterBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 帮助中心：授信审核和个人信息两类问题及解答（HttpUrl.help，不需登录）
 */
public class HelpContentActivity extends BaseStatisticActivity {

    private ListView help_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcontent);
        help_list = (ListView) findViewById(R.id.help_list);
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads once per creation; there is no refresh.
        getHelp();
    }

    private void getHelp() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.help);
        Map<String, String> bMap = new HashMap<>();
        try {
            // Runs on an empty map, so the request carries only what getParams adds; its encoding
            // exception is only printed.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Stops when success is not "true" or the body is not JSON, so the list keeps
                    // no adapter.
                    if (!"true".equals(new JSONObject(result).getString("success"))) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Parsing is done again from the raw result by the bean's own factory, using the
                // "data" key.
                HelpCenterBean bean = HelpCenterBean.objectFromData(result, "data");
                if (bean == null) {
                    return;
                }
                // 每行：[分类] 问题 / 解答
                List<Map<String, String>> rows = new ArrayList<>();
                // Credit-audit items come first, then personal-info items; a category that is null
                // is skipped.
                if (bean.get授信审核() != null) {
                    for (HelpCenterBean.CreditAuditEntity e : bean.get授信审核()) {
                        rows.add(row(e.getTypeDesc(), e.getQuestion(), e.getAnswer()));
                    }
                }
                if (bean.get个人信息() != null) {
                    for (HelpCenterBean.PersonalInfoEntity e : bean.get个人信息()) {
                        rows.add(row(e.getTypeDesc(), e.getQuestion(), e.getAnswer()));
                    }
                }
                // The "question" and "answer" keys fill the first and second text lines of the
                // platform two-line item.
                help_list.setAdapter(new SimpleAdapter(HelpContentActivity.this, rows,
                        android.R.layout.simple_list_item_2, new String[]{"question", "answer"},
                        new int[]{android.R.id.text1, android.R.id.text2}));
            }

            // Errors are silent; the screen simply shows no rows.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds one row. Category "A", question "Q" and answer "R" give question "[A] Q" and answer
     * "R".
     */
    private static Map<String, String> row(String typeDesc, String question, String answer) {
        Map<String, String> row = new HashMap<>();
        row.put("question", "[" + typeDesc + "] " + question);
        row.put("answer", answer);
        return row;
    }
}
