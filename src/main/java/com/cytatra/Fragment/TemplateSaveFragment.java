/*
 * Shows templates saved on the device, with one tab for each CloudManager.FOLDER_NAMES entry, each
 * filled from the matching FOLDERS subfolder of AppConfig.templateDir. Sharing copies the chosen
 * file to a timestamped .txt file in the share folder and opens a system chooser with it. Deleting
 * asks for confirmation, removes the file, clears the saved selection when its name matches, and
 * drops the item from both the visible list and its group.
 */
package com.cytatra.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cytatra.Adapter.TemplateAdapter;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.model.TemplateItem;
import com.cytatra.service.AppSettings;
import com.cytatra.service.CloudManager;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 保存的文件
 */
public class TemplateSaveFragment extends TemplateFragment {

    @Override
    protected void initData() {
        // This must be set before super.initData, which sizes the tabs and groups from it.
        templateNames = CloudManager.FOLDER_NAMES;
        super.initData();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        templateAdapter.setOnShareListener(new TemplateAdapter.OnShareListener() {
            @Override
            public void onShare(View view, int position) {
                // Any failure while copying the file or starting the chooser is caught and shown
                // as a generic toast.
                try {
                    File srcFile = new File(templates.get(position).getPath());

                    // The timestamp gives each share its own file name in the share folder.
                    File targetFile = new File(AppConfig.SHARE_DIR + AppUtils.getTimestamp() + ".txt");
                    // mkdirs creates the share folder when it is missing. createNewFile returns
                    // false without error when the file already exists, and copyFile then
                    // overwrites it.
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();

                    FileUtils.copyFile(srcFile, targetFile);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(targetFile));
                    intent.setType("*/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, "分享"));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "出现异常");
                }
            }
        });
    }

    @Override
    protected void loadTemplates() {
        // FOLDERS is read with the same index as templateNames, so it needs at least as many
        // entries.
        if (templateNames != null && templateNames.length > 0) {
            for (int i = 0; i < templateNames.length; i++) {
                final int index = i;
                // One local label folder per group. Callbacks can arrive in any order; each one
                // fills its own group through the captured index.
                templateManager.loadTemplateList(AppConfig.templateDir + CloudManager.FOLDERS[i] + "/",
                        new CloudManager.TemplateListCallback() {
                            @Override
                            public void onLoaded(List<TemplateItem> items) {
                                updateTemplates(items, index);
                            }
                        }, templateActivity.getSelectedKeys());
            }
        }
    }


    @Override
    protected void onTemplateDelete(final int position) {
        super.onTemplateDelete(position);
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.delete_file_prompt))
                .setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //删除文件
                        TemplateItem item = templates.get(position);
                        File file = new File(item.getPath());
                        file.delete();

                        //如果是已选择的模板的时候，则取消选择
                        String selectedName = AppSettings.getSelectedTemplateName(context);
                        // Only the file name is compared, without its folder, so the saved
                        // selection is cleared whenever the names match.
                        if (file.getName().equals(selectedName)) {
                            AppSettings.setSelectedTemplateName(context, null);
                        }

                        //移除列表
                        templates.remove(position);
                        templateGroups.get(selectedIndex).remove(position);
                        templateAdapter.notifyDataSetChanged();

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(getString(R.string.prompt))
                .show();
    }
}
