package com.selnotro.atwork.modules.file;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;
import com.selnotro.atwork.utils.FileTypeUtils;
import com.selnotro.watermark.util.WatermarkHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * I3: the office preview shows documents in the TBS reader and images in the zoomable view.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeFileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(String path, String from) {
        Activity activity = Robolectric.buildActivity(OfficeViewActivity.class, OfficeViewActivity.getIntent(app, path, from)).setup().get();
        AppTestHelper.idle();
        return activity;
    }

    private static String png() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void i3_preview_an_office_document_or_an_image() throws IOException {
        Activity document = open(new File(Environment.getExternalStorageDirectory(), "plan.docx").getAbsolutePath(), null);
        FrameLayout reader = document.findViewById(R.id.fl_tbs_reader_view);
        assertTrue(reader.getChildAt(0) instanceof TbsReaderView);
        assertEquals(View.GONE, document.findViewById(R.id.iv_preview).getVisibility());
        assertEquals(View.GONE, document.findViewById(R.id.watermark_bg).getVisibility());

        Activity image = open(png(), null);
        assertEquals(View.VISIBLE, image.findViewById(R.id.iv_preview).getVisibility());
    }

    @Test
    public void files_opened_from_email_carry_the_watermark_when_the_domain_says_show() throws IOException {
        DomainSettings settings = new DomainSettings();
        settings.mEmailWatermark = "SHOW";
        DomainSettingsManager.getInstance().setDomainSettings(settings);
        try {
            assertEquals(View.GONE, open(png(), "chat").findViewById(R.id.watermark_bg).getVisibility());
            View watermark = open(png(), "email").findViewById(R.id.watermark_bg);
            assertEquals(View.VISIBLE, watermark.getVisibility());
            assertTrue(watermark.getBackground() instanceof WatermarkHelper.WatermarkDrawable);
        } finally {
            DomainSettingsManager.getInstance().setDomainSettings(new DomainSettings());
        }
    }

    @Test
    public void only_documents_and_images_open_inside_the_app() {
        assertTrue(FileTypeUtils.canOpenLocally("/a/report.xlsx"));
        assertTrue(FileTypeUtils.canOpenLocally("/a/scan.PDF"));
        assertFalse(FileTypeUtils.canOpenLocally("/a/song.mp3"));
        assertFalse(FileTypeUtils.canOpenLocally("/a/archive.zip"));
    }
}
