/*
 * Tests the contracts screen from the my tab. A credited user takes two loans; the list should
 * show one row per loan, and a tapped row should open that loan's contract page. The other test
 * checks the platform agreement link. Pages are checked by fetching the WebView's last loaded
 * address straight from the server.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.peldania.peldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Contracts (我的合同) from the my tab: a loan's contract page, and the platform agreement. */
@RunWith(RobolectricTestRunner.class)
public class WoDeHeTongActivityTest {

    /** The page a WebView shows: the last address it loaded, as the server serves it. */
    private static String page(WebView view) throws Exception {
        // The URL and the body fetched from it are joined with a newline into one UTF-8 string, so
        // a single assertion can check both the address and the content. Try-with-resources closes
        // the stream.
        String url = shadowOf(view).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aRowPerLoanOpensThatLoansContract() throws Exception {
        // The agreementlist call returns the loans in the order the screen lists them. Its serial
        // numbers and ids are what the rows and the contract page must show.
        String[] u = MyTab.credited("13950000501");
        MyTab.borrow(u, 1000, 3, false);
        MyTab.borrow(u, 600, 6, false);
        JsonArray held = MyTab.call(HttpUrl.agreementlist, u).getAsJsonArray("data");
        String serial0 = held.get(0).getAsJsonObject().get("serialNo").getAsString();
        String serial1 = held.get(1).getAsJsonObject().get("serialNo").getAsString();

        WoDeHeTongActivity screen = (WoDeHeTongActivity) MyTab.open(R.id.wodehetong_lin);
        ListView list = screen.findViewById(R.id.contractid_list);
        assertEquals(List.of("借款协议" + serial0, "借款协议" + serial1), MyTab.rows(list));

        // Clicking position 1 opens the second loan's contract. Its address carries that loan's
        // id, and the page names its serial, 600 yuan and 6 months.
        list.performItemClick(null, 1, 1);
        HeTongInfoActivity contract = MyTab.next();
        String page = page(contract.findViewById(R.id.webview_hetong));
        String id = held.get(1).getAsJsonObject().get("id").getAsString();
        assertTrue(page, page.startsWith(HttpUrl.HTTPService_outPort + "/contract.html?id=" + id + "\n"));
        assertTrue(page, page.contains("协议编号：" + serial1) && page.contains("借款金额：人民币600元；借款期限：6个月"));
    }

    @Test
    public void thePlatformAgreementShowsTheServersDocument() throws Exception {
        MyTab.user("13950000502");
        WoDeHeTongActivity screen = (WoDeHeTongActivity) MyTab.open(R.id.wodehetong_lin);
        // The platform agreement item opens ZhuCeXieYiActivity on doc.html, whose body holds the
        // platform service agreement heading.
        screen.findViewById(R.id.pintaixieyi).performClick();
        ZhuCeXieYiActivity agreement = MyTab.next();
        String page = page(agreement.findViewById(R.id.webview_xieyi));
        assertTrue(page, page.startsWith(HttpUrl.HTTPService_outPort + "/doc.html\n") && page.contains("<h3>平台服务协议</h3>"));
    }
}
