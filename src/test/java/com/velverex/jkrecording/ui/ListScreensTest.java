/*
 * Signs in, opens each screen and checks what it lists: pageList reaches the RecyclerView inside a
 * ViewPager page, and row lays a list out at phone size before returning a row's view. Taps move
 * on through next, which opens the started screen. Where a tap first downloads a file and only
 * then starts the next screen, until polls the main looper for the started intent.
 * assertDownloaded then compares the local copy, byte for byte, with the file the backend serves
 * from its resources.
 */
package com.velverex.jkrecording.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.ui.activity.AgreementActivity;
import com.velverex.jkrecording.ui.activity.RiskActivity;
import com.velverex.jkrecording.ui.activity.v2.MyInvestActivity;
import com.velverex.jkrecording.ui.activity.v2.ProfitActivity;
import com.velverex.jkrecording.ui.activity.v3.ContractListActivity;
import com.velverex.jkrecording.ui.activity.v3.MySignActivity;
import com.velverex.jkrecording.ui.activity.v3.PDFActivity;
import com.velverex.jkrecording.ui.activity.v3.ProductDetailActivity;
import com.velverex.jkrecording.ui.activity.v3.WebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import servers.AppBackend;

/**
 * Investments, earnings, signings with their contracts and PDFs, product detail and the web
 * pages, for the seeded investor of the backend's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ScreenHarness {

    private static final String INVESTOR = "13800138000";

    @Test
    public void holdingsAndTradeRecordsAreListedByTab() {
        signIn(INVESTOR);
        // The "index" extra asks for the second tab, position 1.
        MyInvestActivity screen = open(MyInvestActivity.class, new Intent().putExtra("index", 1));
        // the tab is chosen 100 ms after the screen starts
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // both tabs are loaded (the pager keeps the neighbour page)
        RecyclerView records = pageList(pager, 1), holdings = pageList(pager, 0);
        // One trade record on the second tab and two holdings on the first; the second holding
        // shows its amount in tv_amount as the asserted text.
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals("量化对冲三号私募基金", ((TextView) row(records, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, holdings.getAdapter().getItemCount());
        assertEquals("金额：2000000元", ((TextView) row(holdings, 1).findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void earningsAreListedAndAnEmptyAccountSaysSo() {
        signIn(INVESTOR);
        ProfitActivity screen = open(ProfitActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("收益：-3200元", ((TextView) row(list, 1).findViewById(R.id.tv_amount)).getText().toString());

        // Signing in again overwrites the stored token, so the next screen loads this second
        // account, which has no earnings.
        signIn("13900000021");
        ProfitActivity empty = open(ProfitActivity.class, new Intent());
        // With nothing to show, the list is hidden and the loading layout carries the empty-list
        // message.
        assertEquals(View.GONE, empty.findViewById(R.id.recycler).getVisibility());
        assertTrue(find(empty.findViewById(R.id.loading_layout), TextView.class).getText().toString().contains("暂无数据"));
    }

    @Test
    public void aSubscriptionOpensItsContracts_aSignedOneItsPdf_anUnsignedOneItsSigningPage() throws Exception {
        signIn(INVESTOR);
        MySignActivity signings = open(MySignActivity.class, new Intent());
        // Page 0 holds the subscriptions still to sign and page 1 the signed ones; each holds one
        // here.
        ViewPager pager = signings.findViewById(R.id.vpHome_paper);
        assertEquals(1, pageList(pager, 0).getAdapter().getItemCount());
        RecyclerView signed = pageList(pager, 1);
        assertEquals(1, signed.getAdapter().getItemCount());
        // The contract list needs no wait: the tap starts it at once, unlike the contract row
        // below.
        row(signed, 0).performClick();

        ContractListActivity contracts = next(signings, ContractListActivity.class);
        RecyclerView list = contracts.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("风险揭示书", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
        row(list, 1).performClick();
        // The contract's file is downloaded before PDFActivity starts, so the test polls until an
        // intent appears.
        until(() -> shadowOf(contracts).peekNextStartedActivity() != null);

        PDFActivity pdf = next(contracts, PDFActivity.class);
        // Opened from the contract list, the PDF screen takes this title; opened from product
        // detail, it takes another.
        assertEquals("合同详情", text(pdf, R.id.middle_title));
        // The local copy is named after the document and must match the backend's risk.pdf.
        assertDownloaded(pdf, "file_pdf_doc-101-2.pdf", "risk.pdf");

        // 待签约: the subscription's contract still to sign opens the page that signs it
        row(pageList(pager, 0), 0).performClick();
        ContractListActivity pending = next(signings, ContractListActivity.class);
        RecyclerView toSign = pending.findViewById(R.id.recycler);
        assertEquals(1, toSign.getAdapter().getItemCount());
        // The one contract on the pending page shows its to-sign status in tv_info.
        assertEquals("待签署", ((TextView) row(toSign, 0).findViewById(R.id.tv_info)).getText().toString());
        row(toSign, 0).performClick();
        until(() -> shadowOf(pending).peekNextStartedActivity() != null);
        WebActivity page = next(pending, WebActivity.class);
        // The expected address is asked of the API for the same subscription, so the test does not
        // fix the signing URL itself.
        assertEquals(api.getUrl("AP20240510001").blockingFirst().result, page.getIntent().getStringExtra("web.url"));
    }

    @Test
    public void productDetailShowsTheFundItsImageAndDocuments() throws Exception {
        signIn("13900000022");
        ProductDetailActivity screen = open(ProductDetailActivity.class, new Intent().putExtra("key.id", "101"));
        // The product image arrives after the screen opens, so the test waits for a drawable
        // before reading any field.
        until(() -> ((ImageView) screen.findViewById(R.id.iv_productDetail)).getDrawable() != null);
        assertEquals("稳健增长一号私募基金", text(screen, R.id.tv_fundName));
        // The start amount and the term are shown with a currency sign and a unit added to the
        // backend's values.
        assertEquals("¥1000000", text(screen, R.id.tv_startMoney));
        assertEquals("12月", text(screen, R.id.tv_time));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_productDetail)).getDrawable()).getBitmap());
        RecyclerView documents = screen.findViewById(R.id.recycler);
        assertEquals(2, documents.getAdapter().getItemCount());
        // The first document opens the PDF screen under the archive title rather than the contract
        // one.
        row(documents, 0).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        PDFActivity pdf = next(screen, PDFActivity.class);
        assertEquals("档案详情", text(pdf, R.id.middle_title));
        assertDownloaded(pdf, "file_pdf_doc-101-1.pdf", "contract.pdf");
    }

    @Test
    public void theAgreementAndTheRiskQuestionnaireOpenTheirPages() {
        signIn("13900000023");
        // The screen takes its title and page address from the "title" and "url" extras.
        AgreementActivity agreement = open(AgreementActivity.class, new Intent()
                .putExtra("title", "用户服务及隐私协议").putExtra("url", Constant.base_url + "/h5/agreement"));
        assertEquals("用户服务及隐私协议", text(agreement, R.id.title));
        assertEquals(Constant.base_url + "/h5/agreement",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.wvjb_webview)).getLastLoadedUrl());
        // the title bar's back button closes the page
        click(agreement, R.id.back);
        assertTrue(agreement.isFinishing());

        RiskActivity risk = open(RiskActivity.class, new Intent());
        // The risk page's address carries the token that signIn stored, so this check needs a
        // sign-in first.
        assertEquals(Constant.base_url + "/h5/risk?token=" + App.getSp().getString("token", ""),
                shadowOf((android.webkit.WebView) risk.findViewById(R.id.wvjb_webview)).getLastLoadedUrl());
    }

    /**
     * The PDF screen got the downloaded copy of the backend's file. (Robolectric has no PdfRenderer
     * engine, so its pages are not drawn here.)
     */
    private static void assertDownloaded(PDFActivity pdf, String name, String served) throws Exception {
        // The "pdf.url" extra holds a local file path, not a web address.
        File file = new File(pdf.getIntent().getStringExtra("pdf.url"));
        assertEquals(name, file.getName());
        // The resource path is relative to AppBackend's package, and the whole served file is
        // compared with the whole downloaded one.
        try (java.io.InputStream in = AppBackend.class.getResourceAsStream("appbackend/" + served)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    /** The list of the pager's page at this position. */
    private static RecyclerView pageList(ViewPager pager, int position) {
        // The page's fragment must already have its view, which holds for the current page and for
        // the neighbour page the pager keeps.
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        return adapter.getItem(position).getView().findViewById(R.id.recycler);
    }
}
