/*
 * Home screen of the label printing app. It shows the label stored by AppSettings in a LabelView
 * and the connected printer's name, sends the shown label to PrintManager, and has buttons for the
 * editor, template list, fast print, Bluetooth list and settings screens. onCreate wires views,
 * data and listeners, then starts a location and permission check, an announcement fetch and OCR
 * token setup. PrintManager status callbacks and LabelJsonUtil save callbacks keep the printer
 * name and label preview current, and onDestroy unregisters both. A Handler drives two timed
 * gestures: five quick taps on the title toggle the print mode, and two back presses within two
 * seconds leave the screen.
 */
package com.cytatra.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.cytatra.MyApplication;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DataCache;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.Utils.LabelJsonUtil;
import com.cytatra.Utils.PermissionUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.service.AppSettings;
import com.cytatra.service.HttpClient;
import com.cytatra.service.LocationHelper;
import com.cytatra.service.LoginManager;
import com.cytatra.service.PrintManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * UI控件
     */
    private View rootView;
    private ImageView newLabelButton, printLabelButton, labelModeButton, newLabelMidButton, fastPrintButton;
    private LabelView labelView;
    private TextView labelNameText, bluetoothText, titleText;
    private Context context;

    private String tag = "MainActivity";
    private PrintManager printManager;
    private PrintManager.StatusListener statusListener;
    /**
     * Kept in a field so that onDestroy can pass the same instance to removeSaveListener.
     */
    private LabelJsonUtil.SavePathListener saveListener;

    private LinearLayout settingLayout;
    /**
     * Counts title taps in one run. The handler resets it to 0 when two seconds pass after the
     * last tap.
     */
    private int clickCount = 0;

    private LocationHelper locationHelper = null;
    /**
     * True from the first back press until message 3 arrives two seconds later. While it is true,
     * a second back press goes to the default handling.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // findViews must run before initData, which writes to the views. initData must run before
        // bindListeners, which registers the statusListener that initData creates. It must also
        // run before the location check below, because initData assigns locationHelper.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        findViews();
        initData();
        bindListeners();
        // Permissions are requested here only when checkGpsAndLocate returns true.
        // onActivityResult also requests them when a result with request code 1001 arrives.
        if (locationHelper.checkGpsAndLocate(this)) {
            PermissionUtils.requestPermissions(context);
        }
        pushLanguageInfo();

        // 初始化
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，不做处理
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败
                AppUtils.showToast(context, context.getString(R.string.get_token_error));
            }
        }, MyApplication.getInstance()); // 上下文
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                clickCount++;
                if (clickCount == 5) {
                    if (AppConfig.printMode == PrintManager.P80_MODE) {
                        // The value 0 is used here for the non-P80 mode, which the toast announces
                        // as P58.
                        AppConfig.printMode = 0;
                        AppUtils.showToast(context, "切换成P58模式");
                    } else {
                        AppConfig.printMode = PrintManager.P80_MODE;
                        AppUtils.showToast(context, "切换成P80模式");
                    }
                }
                // Each tap cancels the pending reset and schedules a new one 2000 ms later, so
                // taps only add up while each comes within two seconds of the last. For example,
                // five taps one second apart reach 5 and flip the mode, while a three-second pause
                // drops the count back to 0. A sixth tap in the same run changes nothing, because
                // only the exact count 5 toggles.
                removeMessages(2);
                sendEmptyMessageDelayed(2, 2000);
            } else if (msg.what == 2) {
                Log.e("TAG", clickCount + "");
                clickCount = 0;
            } else if (msg.what == 3) {
                exitPending = false;
            }
        }
    };

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // On the first press, the flag is armed, message 3 is queued to disarm it after 2000 ms
        // and a hint is shown. The event is consumed so the activity stays. A second press inside
        // that window cancels the pending disarm and lets the default back handling run.
        if (!exitPending) {
            exitPending = true;
            handler.sendEmptyMessageDelayed(3, 2000);
            AppUtils.showToast(context, context.getString(R.string.press_kill_app));
            return true;
        } else {
            handler.removeMessages(3);
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                PermissionUtils.requestPermissions(context);
                break;
        }
    }

    /**
     * Posts the saved language id to the pushInfo endpoint and shows the returned announcement
     * only when it differs from the one last stored. The check ignores CR and LF: the stripped
     * text is stored, while the dialog gets the original. For example, "a\r\nb" is stored as "ab",
     * so a later "a\nb" counts as already shown. With no network nothing is sent. A code other
     * than 200, bad JSON or a request failure is dropped without any message.
     */
    private void pushLanguageInfo() {
        if (AppUtils.isNetworkAvailable()) {
            int langId = AppSettings.getLanguage(context);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("languageId", langId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient.getInstance(this).post(AppConfig.BASE_URL + "pushInfo", jsonObject, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        if (code == 200) {
                            String content = json.getString("content");
                            String stripped = content.replace("\r", "").replace("\n", "");
                            String lastStripped = AppSettings.getPushContent(context);
                            if (lastStripped == null || !stripped.equals(lastStripped)) {
                                DialogUtils.showAnnouncement(content);
                                AppSettings.setPushContent(context, stripped);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getString(R.string.permissions_are_rejected))
                            .setPositiveButton(getString(R.string.to_set_up), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = AppUtils.getAppSettingsIntent(context);
                                    startActivity(intent);
                                    dialog.dismiss();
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
            break;
        }
    }

    /**
     * Creates what bindListeners and onCreate use later: printManager, statusListener and
     * locationHelper. The preview is shown only when a last label path is stored; otherwise it
     * stays INVISIBLE until the save listener shows it.
     */
    private void initData() {
        titleText.setText(AppConfig.vendorName);
        labelView.setOperationPermission(false);
        printManager = PrintManager.getInstance(context);
        printManager.init();
        statusListener = new PrintManager.StatusListener() {
            @Override
            public void onStatusChanged(String btName, String btAddress) {
                bluetoothText.setText(btName);
            }
        };
        String labelPath = AppSettings.getLastLabelPath(context);
        if (labelPath != null) {
            labelView.setVisibility(View.VISIBLE);
            labelView.loadLabelFile(new File(labelPath));
        } else {
            labelView.setVisibility(View.INVISIBLE);
        }
        locationHelper = LocationHelper.getInstance(context);
        try {
            // Success and completion need no action. On failure the user is asked to confirm, and
            // confirming opens the template list. A JSONException from autoLogin is only printed.
            LoginManager.getInstance(this).autoLogin(new LoginManager.LoginCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure() {
                    DialogUtils.DialogListener listener = new DialogUtils.DialogListener() {
                        @Override
                        public void onConfirm() {
                            openTemplateList();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    DialogUtils.showConfirmDialog(MainActivity.this, context.getString(R.string.no_login_prompt), listener);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void bindListeners() {
        labelNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the label name turns debug mode on, and nothing in this screen
                // turns it off again.
                AppConfig.debugMode = true;
                AppUtils.showToast(context, "开启debug模式");
                return false;
            }
        });
        // Returning false leaves the long press unconsumed. Releasing it then also fires the
        // title's click listener, which counts as one tap in the five-tap gesture.
        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Each long press flips paperMode and also sets printMode back to 0, which leaves
                // P80 mode.
                if (!AppConfig.paperMode) {
                    AppConfig.paperMode = true;
                    AppUtils.showToast(context, "走纸模式");
                } else {
                    AppConfig.paperMode = false;
                    AppUtils.showToast(context, "不走纸模式");
                }
                AppConfig.printMode = 0;
                return false;
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });

        // These buttons share one onClick, which dispatches by view id.
        newLabelButton.setOnClickListener(this);
        printLabelButton.setOnClickListener(this);
        labelModeButton.setOnClickListener(this);
        newLabelMidButton.setOnClickListener(this);
        fastPrintButton.setOnClickListener(this);

        /**
         * 进入标签编辑器修改标签
         */
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes isGetStorage=true, while openNewLabelEditor starts the same editor with
                // no extras.
                Intent intent = new Intent(MainActivity.this, PrintfEditActivity.class);
                intent.putExtra("isGetStorage", true);
                startActivity(intent);
            }
        });

        /**
         * 监听标签名称变化
         */
        labelView.setLabelNameChangeLister(new LabelView.LabelNameChangeListener() {
            @Override
            public void onNameChanged(String name) {
                // Reads the name back from labelView rather than using the callback argument.
                labelNameText.setText(labelView.getName());
            }
        });

        /**
         * 打开蓝牙列表
         */
        bluetoothText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintfBlueListActivity.start(MainActivity.this);
            }
        });

        /**
         * 进入设置页
         */
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Registers the listeners created in initData, and onDestroy removes them.
        printManager.addStatusListener(statusListener);
        LabelJsonUtil.addSaveListener(saveListener = new LabelJsonUtil.SavePathListener() {
            @Override
            public void onSaved(String path) {
                // Makes the preview visible on the first save if initData hid it. Any exception
                // while loading the saved file is swallowed, so the previous preview stays.
                try {
                    if (labelView.getVisibility() != View.VISIBLE) labelView.setVisibility(View.VISIBLE);
                    labelView.loadLabelFile(new File(path));
                } catch (Exception e) {
                    //do nothing
                }
            }
        });
    }

    private void findViews() {
        rootView = findViewById(R.id.root);
        newLabelButton = findViewById(R.id.iv_main_new_label);
        printLabelButton = findViewById(R.id.iv_main_print_label);
        labelModeButton = findViewById(R.id.iv_main_label_mode);
        labelView = findViewById(R.id.label_view);
        labelNameText = findViewById(R.id.tv_main_label_name);
        bluetoothText = findViewById(R.id.tv_main_bluetooth);
        newLabelMidButton = findViewById(R.id.iv_main_new_label_mid);
        fastPrintButton = findViewById(R.id.iv_main_fast_print_label);
        settingLayout = findViewById(R.id.ill_main_setting);
        titleText = findViewById(R.id.tv_main_title);
    }

    @Override
    protected void onDestroy() {
        // Matches addStatusListener and addSaveListener in bindListeners.
        this.printManager.removeStatusListener(statusListener);
        LabelJsonUtil.removeSaveListener(saveListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_label_mode: // 模板
                openTemplateList();
                break;
            case R.id.iv_main_fast_print_label: // 快印标签
                openFastPrint();
                break;
            case R.id.iv_main_print_label: // 打印
                // Prints the label shown in the preview, passing the root view along with it.
                printManager.print(labelView, rootView, this);
                break;
            case R.id.iv_main_new_label:
            case R.id.iv_main_new_label_mid: // 创建新标签
                openNewLabelEditor();
                break;
        }
    }

    private void openFastPrint() {
        startActivity(new Intent(this, FastPrintLabelActivity.class));
    }

    /**
     * Sets a static selection callback before TemplateActivity starts. When a selection arrives,
     * only the first path opens in the editor. The callback then clears itself and DataCache
     * before finishing the template screen.
     */
    private void openTemplateList() {
        TemplateActivity.setSelectListener(new TemplateActivity.TemplateSelectListener() {
            @Override
            public void onSelectionComplete(TemplateActivity templateActivity, List<String> paths) {
                PrintfEditActivity.startWithKey(MainActivity.this, paths.get(0));
                TemplateActivity.setSelectListener(null);
                DataCache.getInstance().clear();
                templateActivity.finish();
            }
        });
        startActivity(new Intent(this, TemplateActivity.class));
    }

    /**
     * Opens the editor with no extras, for a new label.
     */
    private void openNewLabelEditor() {
        /**
         * 直接进入编辑器
         */
        Intent intent4Editor = new Intent(this, PrintfEditActivity.class);
        startActivity(intent4Editor);

    }

}
