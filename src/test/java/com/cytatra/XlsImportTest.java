/*
 * Robolectric tests that hand a file to XlsHandleActivity through an ACTION_VIEW intent with a
 * file Uri. Each test then checks where the file was copied under the AppConfig folders and which
 * toast was shown. One test checks that a file inside the app's own data folder is refused and not
 * copied.
 */
package com.cytatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cytatra.Activity.XlsHandleActivity;
import com.cytatra.Utils.AppConfig;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Opening a file with the app: data files go to the Excel folder, .txt to the templates. */
@RunWith(RobolectricTestRunner.class)
public class XlsImportTest {

    private Application app;
    private File downloads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeTest.settle(); // start-up tasks (folders)
        // The source files are written into the public Downloads folder, and mkdirs makes sure it
        // exists before any test writes to it.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
    }

    @Test
    public void anXlsFileIsCopiedIntoTheExcelFolder() throws Exception {
        File xls = new File(downloads, "prices.xls");
        // Try-with-resources closes the workbook and the stream before the activity opens the
        // file, so the file on disk is complete; the sheet only has to be a real .xls, since the
        // test compares bytes, not cells.
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet("Fruit");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Name");
            header.createCell(1).setCellValue("Price");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("Apple");
            row.createCell(1).setCellValue(3.5);
            book.write(out);
        }

        // isFinishing being true means the activity finished itself after handling the intent.
        assertTrue(open(xls).isFinishing());

        File copy = new File(AppConfig.xlsDir, "prices.xls");
        // A byte-for-byte match shows the file was copied as it stands, with nothing converted.
        assertArrayEquals(FileUtils.readFileToByteArray(xls), FileUtils.readFileToByteArray(copy));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.file_to_mht_directory)));
    }

    @Test
    public void aTxtFileIsCopiedIntoTheTemplates() throws Exception {
        File txt = new File(downloads, "shelf.txt");
        FileUtils.writeStringToFile(txt, "{\"labelName\":\"Shelf\"}", StandardCharsets.UTF_8);

        open(txt);

        // listFiles returns null if the "default" folder is missing, so the test would then fail
        // with a NullPointerException instead of an assertion; checking for exactly one file lets
        // the stored name vary as long as it ends in .txt.
        File[] templates = new File(AppConfig.templateDir, "default").listFiles();
        assertEquals(1, templates.length);
        assertTrue(templates[0].getName().endsWith(".txt"));
        assertEquals("{\"labelName\":\"Shelf\"}", FileUtils.readFileToString(templates[0], StandardCharsets.UTF_8));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.temple_copy_success)));
    }

    @Test
    public void aFileFromTheAppsOwnDataIsRefused() throws Exception {
        // The ".." segments lead back into getFilesDir(), so the file lies inside the app's
        // private data; its content is not a workbook at all.
        File own = new File(app.getFilesDir(), "../shared_prefs/../files/inner.xls");
        FileUtils.writeStringToFile(own, "not really a sheet", StandardCharsets.UTF_8);

        assertTrue(open(own).isFinishing());

        assertFalse(new File(AppConfig.xlsDir, "inner.xls").exists());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.invalid_file)));
    }

    private XlsHandleActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // setup() runs the activity through create, start and resume before returning, so the
        // intent has already been handled when get() returns the instance.
        return Robolectric.buildActivity(XlsHandleActivity.class, view).setup().get();
    }
}
