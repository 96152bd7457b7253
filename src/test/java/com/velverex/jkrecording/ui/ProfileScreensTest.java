/*
 * Fills each form through its views as a user would, submits it, waits for the screen to finish,
 * and then reads the saved record back through the API to check what the server stored. Choices in
 * bottom sheets go through pickFromSheet, the birth date goes through the date picker dialog, and
 * images come from a gallery result handed back with receiveResult. photo writes random-noise
 * JPEGs, so the size checks on the upload depend on compression and not on the image being simple.
 */
package com.velverex.jkrecording.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.AssetResponse;
import com.velverex.jkrecording.net.response.InvestResponse;
import com.velverex.jkrecording.ui.activity.v2.AssetActivity;
import com.velverex.jkrecording.ui.activity.v2.InverstActivity;
import com.velverex.jkrecording.ui.activity.v2.PersonInfoActivity;
import com.velverex.jkrecording.ui.activity.v2.TaxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Investor profile, tax form and asset certification, driven as the investor fills them in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends ScreenHarness {

    @Test
    public void profileIsFilledSubmittedAndShownComplete() {
        signIn("13900000011");
        // The controller is kept so that the overview can later be paused and resumed, which makes
        // it reload.
        ActivityController<InverstActivity> shown = Robolectric.buildActivity(InverstActivity.class).setup();
        InverstActivity overview = shown.get();
        idle();
        // tv1 shows the incomplete status before the form is filled.
        assertEquals("待完善", text(overview, R.id.tv1));
        click(overview, R.id.layout_base_info);
        PersonInfoActivity form = next(overview, PersonInfoActivity.class);

        type(form, R.id.et_address, "上海市浦东新区世纪大道100号");
        type(form, R.id.tv_email, "investor@example.com");
        // The occupation row opens a sheet, and the chosen entry is stored as its dictionary id,
        // which is checked below.
        click(form, R.id.layout_occupation);
        pickFromSheet(form, "金融从业人员");
        // Choosing yes here makes et1 the controlled memo, as the saved record shows below.
        click(form, R.id.rb_yes);
        type(form, R.id.et1, "受托管理");
        click(form, R.id.bt_submit);
        // Saving is asynchronous; the screen finishes only after the server accepts the form.
        until(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The assertions check the stored record read back through the API, not the form's fields.
        InvestResponse.ResultBean.BasicInfoBean saved = api.getInvest().blockingFirst().getResult().getBasicInfo();
        assertEquals("上海市浦东新区世纪大道100号", saved.getAddress());
        assertEquals(4, saved.getProfessionDictId());
        assertTrue(saved.isControlled());
        assertEquals("受托管理", saved.getControlledMemo());
        assertTrue(saved.isBenefited());
        assertNull(saved.getBenefitedMemo());

        // back on the overview, which reloads when it shows again
        shown.pause().resume();
        idle();
        assertEquals("已完善", text(overview, R.id.tv1));
    }

    @Test
    public void profileWithoutEmailIsNotSent() {
        signIn("13900000012");
        PersonInfoActivity form = open(PersonInfoActivity.class, new Intent());
        type(form, R.id.et_address, "上海市浦东新区世纪大道100号");
        click(form, R.id.layout_occupation);
        pickFromSheet(form, "其他");
        // The address and occupation are set, but the email is left empty.
        click(form, R.id.bt_submit);

        // The form stops at the empty email: it shows the toast, stays open, and the server record
        // is still not completed.
        assertEquals("请填写电子邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(api.getInvest().blockingFirst().getResult().getBasicInfo().isCompleted());
    }

    @Test
    public void taxFormOfANonResidentIsSaved() {
        signIn("13900000013");
        TaxActivity form = open(TaxActivity.class, new Intent());
        // rb2 picks the non-resident kind, which reveals the extra section liner.
        click(form, R.id.rb2);
        assertTrue(form.findViewById(R.id.liner).isShown());
        type(form, R.id.et_sur, "Zhang");
        type(form, R.id.et_name, "San");
        click(form, R.id.tv_birth);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the field shows 1990-03-05.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 2, 5);
        // The first visible Button in the dialog's view tree is taken as the one that confirms the
        // date.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        idle();
        assertEquals("1990-03-05", text(form, R.id.tv_birth));
        type(form, R.id.et_birth_place, "Singapore");
        type(form, R.id.et_now_place, "Singapore");
        click(form, R.id.tv_taxpayer_type);
        // This taxpayer type reveals layout_tax for the identification number.
        pickFromSheet(form, "账户持有人具备纳税人识别号");
        assertTrue(form.findViewById(R.id.layout_tax).isShown());
        type(form, R.id.et_taxpayer, "S1234567D");
        click(form, R.id.bt_submit);
        until(form::isFinishing);

        InvestResponse.ResultBean.TaxInfoBean saved = api.getInvest().blockingFirst().getResult().getTaxInfo();
        assertTrue(saved.isCompleted());
        assertEquals(2, saved.getTaxKind());
        assertEquals("1990-03-05", saved.getBirthday());
        assertEquals(1, saved.getTaxIdentifierKindDictId());
        assertEquals("S1234567D", saved.getTaxIdentifier());
    }

    @Test
    public void assetCertificationWithTwoImagesIsSavedAndShownAgain() throws Exception {
        signIn("13900000014");
        AssetActivity screen = open(AssetActivity.class, new Intent());
        // rb2 sets the investor type that is read back as 2 below.
        click(screen, R.id.rb2);
        RecyclerView grid = screen.findViewById(R.id.recycler);
        ArrayList<String> picked = new ArrayList<>();
        // A small photo and a large one, above 3 MiB (3 × 1024 × 1024 = 3,145,728 bytes), are
        // picked together.
        picked.add(photo(200, 150).getPath());
        File large = photo(1800, 1400);
        assertTrue(large.length() > 3 * 1024 * 1024);
        picked.add(large.getPath());

        // The first cell's add button opens a sheet whose gallery entry starts the picker for a
        // result.
        row(grid, 0).findViewById(R.id.tv_add).performClick();
        idle();
        screen.getWindow().getDecorView().findViewById(R.id.tv_gallery).performClick();
        idle();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's answer is given here: its "result" extra carries the two file paths.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // Two image cells plus the remaining cell make three once both images are added.
        until(() -> grid.getAdapter().getItemCount() == 3);
        // each picked image shows in its cell at once, with the button that removes it
        for (int i = 0; i < 2; i++) {
            View cell = row(grid, i);
            assertNotNull(((ImageView) cell.findViewById(R.id.iv_image)).getDrawable());
            assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_close).getVisibility());
        }

        click(screen, R.id.bt_submit);
        until(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved certification keeps one server id per uploaded image, in the order picked, so
        // id 1 is the large photo.
        AssetResponse.ResultBean saved = api.getCertification().blockingFirst().getResult();
        assertEquals(2, saved.getInvestType());
        assertEquals(2, saved.getImageServerIds().size());
        // the large photo went up compressed
        byte[] uploaded = api.downloadImg(com.velverex.jkrecording.Constant.base_url + "/api/app/file/download?id="
                + saved.getImageServerIds().get(1)).map(ResponseBody::bytes).blockingFirst();
        assertTrue(uploaded.length < 3 * 1024 * 1024);

        // a later visit on another device: the images come from the server
        App.getSp().edit().remove(saved.getImageServerIds().get(0)).remove(saved.getImageServerIds().get(1)).apply();
        // With those entries removed, the local paths the app kept under each server id are gone,
        // so this screen has to download the images again.
        AssetActivity again = open(AssetActivity.class, new Intent());
        RecyclerView grid2 = again.findViewById(R.id.recycler);
        // Waits until both cells are back and the large image's local path is stored again under
        // its id.
        until(() -> grid2.getAdapter().getItemCount() == 3 && !App.getSp().getString(saved.getImageServerIds().get(1), "").isEmpty());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb2)).isChecked());
        // The path stored after the download points at a non-empty file.
        assertTrue(new File(App.getSp().getString(saved.getImageServerIds().get(1), "")).length() > 0);
    }

    /** A noisy photo, so that JPEG cannot shrink it much. */
    private static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // Seeding with the width gives the same pixels on every run for a given size.
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel gets a random colour below 0xFFFFFF with full alpha; at 1800 × 1400 that
            // is 2,520,000 pixels, enough to pass the 3 MiB checked above.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the file as large as JPEG makes it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
