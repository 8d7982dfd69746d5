/*
 * Handles a file opened with the app: it resolves the file path from the intent URI and copies the
 * file, then always finishes without showing a layout. Paths containing ".txt" are copied into the
 * template "default" folder under a timestamp name. Other files are copied into the xls directory
 * under their own name. Any failure, including a file inside the app's own data directory, ends in
 * a single "invalid file" toast.
 */
package com.cytatra.Activity;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class XlsHandleActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from here on is caught below, including a missing URI or column.
            String path = getFilePath(this, getIntent().getData());
            // Rejected by throwing, so this case shares the catch block's toast.
            if (isInsideAppData(new File(path))) {
                throw new IOException("Unsupported file location");
            }
            // Matches ".txt" anywhere in the path, so "/sdcard/a.txt.xls" also takes the template
            // branch.
            if (path.contains(".txt")) {
                File destFile = new File(AppConfig.templateDir + "/default/" + AppUtils.getTimestamp() + ".txt");
                if (!destFile.getParentFile().exists())
                    destFile.getParentFile().mkdirs();
                FileUtils.copyFile(new File(path), destFile);
                AppUtils.showToast(this, getString(R.string.temple_copy_success));
            } else {
                File source = new File(path);
                File destDir = new File(AppConfig.xlsDir);
                FileUtils.copyFileToDirectory(source, destDir);
                AppUtils.showToast(this, getString(R.string.file_to_mht_directory));
            }

        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.invalid_file));
        }
        // Reached on success and failure alike.
        this.finish();

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
     * a sibling such as "/data/user/0/pkg2" from matching the data directory "/data/user/0/pkg".
     */
    private boolean isInsideAppData(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Queries the MediaStore DATA column and reads it from the first row; when the query returns
     * no cursor, it falls back to the URI's own path.
     */
    private static String getFilePath(Activity activity, Uri fileUri) {
        String res;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(fileUri, proj, null, null, null);
        if (cursor == null) {
            res = fileUri.getPath();
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(columnIndex);
        }
        return res;
    }


}
