package com.peldania.peldania.credit.LianXiRenRenZhen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.CreditFragmentTest;
import com.peldania.peldania.my.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact step, opened as the base-info step opens it. */
@RunWith(RobolectricTestRunner.class)
public class LianXiRenRenZhengActivity2Test {
    /**
     * The order matches the values passed to submit and the server's contact keys.
     */
    private static final int[] FIELDS = {R.id.lianxiren_parentName, R.id.lianxiren_parentMobile, R.id.lianxiren_roommateName,
            R.id.lianxiren_roommateMobile, R.id.lianxiren_emergencyName, R.id.lianxiren_emergencyMobile, R.id.lianxiren_qq};
    private String[] login;
    private Activity step;

    @Before
    public void server() {
        TestServer.start();
    }

    @Test
    public void theSevenFieldsGoToTheServerThenTheFaceStep() {
        open("13930000021", 951);
        submit("吴父", "13930000211", "郑十", "13930000212", "冯一", "13930000213", "2345678");
        assertEquals(".credit.ShiPinYanZhen.ShiPinYanZhenActivity2", shadowOf(step).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(step.isFinishing());
        assertEquals("{\"parentName\":\"吴父\",\"parentMobile\":\"13930000211\",\"roommateName\":\"郑十\",\"roommateMobile\":\"13930000212\","
                + "\"emergencyName\":\"冯一\",\"emergencyMobile\":\"13930000213\",\"qq\":\"2345678\"}", contact());
    }

    @Test
    public void anEmptyOrRefusedFieldGetsItsMessageAndNoNextStep() {
        open("13930000022", 952);
        // The QQ is a single space, which counts as empty.
        submit("陈父", "13930000221", "褚二", "13930000222", "卫三", "13930000223", " ");
        assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
        // roommateMobile repeats parentMobile, so the duplicate rule refuses it.
        submit("陈父", "13930000221", "褚二", "13930000221", "卫三", "13930000223", "3456789");
        assertEquals("联系人手机号须为11位，且互不相同、不能是本人手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step).getNextStartedActivity());
        assertFalse(step.isFinishing());
        // Neither refusal reached the server, so the stored contact still has an empty parentName.
        assertTrue(contact().contains("\"parentName\":\"\""));
    }

    private void open(String mobile, int seq) {
        login = TestServer.login(RuntimeEnvironment.getApplication(), mobile, "abc123");
        // Base info has to be on the server first, since this step follows the base-info step.
        CreditFragmentTest.server(login, HttpUrl.base, CreditFragmentTest.base(CreditFragmentTest.id(seq), "6222020200119511"));
        step = Robolectric.buildActivity(LianXiRenRenZhengActivity2.class).setup().get();
    }

    private void submit(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) step.findViewById(FIELDS[i])).setText(values[i]);
        }
        step.findViewById(R.id.lianxiren_submit_btn).performClick();
        // Waits for the submit's request and callback before the asserts.
        TestServer.settle();
    }

    private String contact() {
        // The user id goes into the {userId} placeholder of the path.
        return TestServer.call(HttpUrl.detail.replace("{userId}", login[0]), "userId", login[0], "token", login[1])
                .getAsJsonObject("data").get("contact").toString();
    }
}
