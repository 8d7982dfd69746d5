/*
 * Builds the main settings screen and turns each row into one action: opening a sub-screen,
 * flipping and saving image compression, changing the language after a confirmation, checking for
 * an upgrade, signing out, or sending a printer query. initData sets what the screen shows from
 * the current state: sign-out visibility from the login state, the debug rows from
 * AppConfig.debugMode, the switch icon from AppConfig.compressEnabled and the version label.
 * setListeners attaches a click handler to each row. Both methods work on the @BindView fields, so
 * those views must already be bound when they run. The compression toggle shares the static
 * AppConfig.compressEnabled flag with the rest of the app and writes each change through
 * AppSettings.
 */
package com.cytatra.Fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.Utils.DialogUtils;
import com.cytatra.service.AppSettings;
import com.cytatra.service.HttpClient;
import com.cytatra.service.LoginManager;
import com.cytatra.service.PrintManager;
import com.tencent.bugly.beta.Beta;

public class SettingMainFragment extends BaseFragment {
    private HttpClient httpClient;

    /**
     * Sign-out button. initData shows it only while LoginManager reports a logged-in user.
     */
    @BindView(R.id.btn_f_setting_sign_out)
    Button btn_f_setting_sign_out;

    /**
     * Together with tv_setting_xlh, tv_setting_dl and tv_setting_zzzt, this row is switched on in
     * debug mode, and a click on it sends one PrintManager query command.
     */
    @BindView(R.id.tv_setting_xh)
    TextView tv_setting_xh;

    @BindView(R.id.tv_setting_xlh)
    TextView tv_setting_xlh;

    @BindView(R.id.tv_setting_dl)
    TextView tv_setting_dl;

    @BindView(R.id.tv_setting_zzzt)
    TextView tv_setting_zzzt;

    /**
     * This control finishes the whole host activity instead of popping only this fragment.
     */
    @BindView(R.id.tv_setting_back)
    TextView tv_setting_back;

    @BindView(R.id.tv_setting_current_version)
    TextView tv_setting_current_version;

    @BindView(R.id.ll_setting_language)
    LinearLayout ll_setting_language;

    @BindView(R.id.ll_setting_compress)
    LinearLayout ll_setting_compress;

    @BindView(R.id.ll_setting_paper)
    LinearLayout ll_setting_paper;

    /**
     * Shows the on or off switch image, kept in step with AppConfig.compressEnabled by initData
     * and by the compress row's click handler.
     */
    @BindView(R.id.iv_setting_compress)
    ImageView iv_setting_compress;

    @BindView(R.id.ll_setting_check_version)
    LinearLayout ll_setting_check_version;

    @BindView(R.id.ll_setting_feed)
    LinearLayout ll_setting_feed;

    @BindView(R.id.ll_setting_default)
    LinearLayout ll_setting_default;

    /**
     * A click on this row copies the app download address to the clipboard.
     */
    @BindView(R.id.ll_setting_current_version)
    LinearLayout ll_setting_current_version;

    @BindView(R.id.ll_setting_answer_question)
    LinearLayout ll_setting_answer_question;

    @Override
    protected void createView() {
        // Inflates with no parent and attachToRoot false, so the layout is not added to any
        // container here.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_setting_main, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both branches set the visibility, so the button matches the login state each time
        // initData runs.
        if (!LoginManager.getInstance(context).isLoggedIn()) {
            btn_f_setting_sign_out.setVisibility(View.GONE);
        } else {
            btn_f_setting_sign_out.setVisibility(View.VISIBLE);
        }

        // This only turns the four debug rows on. When debugMode is false, they keep the
        // visibility that the layout gives them.
        if (AppConfig.debugMode) {
            tv_setting_xh.setVisibility(View.VISIBLE);
            tv_setting_xlh.setVisibility(View.VISIBLE);
            tv_setting_dl.setVisibility(View.VISIBLE);
            tv_setting_zzzt.setVisibility(View.VISIBLE);
        }

        httpClient = HttpClient.getInstance(context);
        // The icon reflects the flag as it stands when the screen opens. After that, the compress
        // row's handler updates it.
        if (AppConfig.compressEnabled) {
            iv_setting_compress.setImageResource(R.mipmap.icon_switcher_on);
        } else {
            iv_setting_compress.setImageResource(R.mipmap.icon_switcher_off);
        }
        tv_setting_current_version.setText(AppUtils.getVersionName(context));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btn_f_setting_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out first, then pops this fragment so the screen is not left showing a
                // logged-in state.
                LoginManager.getInstance(context).signOut(true);
                getBaseActivity().popFragment();
            }
        });

        ll_setting_answer_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showAlert(context.getString(R.string.offset_paper_prompt));
            }
        });

        ll_setting_current_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the fixed download address on the clipboard as a plain-text clip with a
                // null label, then shows a toast confirming the copy.
                cm.setPrimaryClip(ClipData.newPlainText(null,"https://downloads.example/app/getApp"));
                AppUtils.showToast(context, context.getString(R.string.copy_soft_down_url));
            }
        });

        tv_setting_zzzt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintManager.getInstance(context).sendPaperStatusCommand();
            }
        });

        tv_setting_xlh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintManager.getInstance(context).sendSerialNumberCommand();
            }
        });

        tv_setting_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintManager.getInstance(context).sendModelCommand();
            }
        });

        tv_setting_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintManager.getInstance(context).sendBatteryCommand();
            }
        });

        ll_setting_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new SettingDefaultFragment());
            }
        });

        ll_setting_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new SettingFeedBackFragment());
            }
        });

        ll_setting_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new SettingPaperFragment());
            }
        });
        ll_setting_check_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an upgrade check only when AppUtils allows it. Otherwise the user gets a
                // "current version is newest" toast and nothing else happens.
                if (AppUtils.canCheckUpgrade()) {
                    Beta.checkUpgrade();
                } else {
                    AppUtils.showToast(context, context.getString(R.string.current_version_new));
                }

            }
        });

        tv_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ll_setting_compress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static flag and its icon together. The flag is then saved, so the
                // stored setting and the in-memory value agree after every click.
                if (AppConfig.compressEnabled) {
                    AppConfig.compressEnabled = false;
                    iv_setting_compress.setImageResource(R.mipmap.icon_switcher_off);
                } else {
                    AppConfig.compressEnabled = true;
                    iv_setting_compress.setImageResource(R.mipmap.icon_switcher_on);
                }
                // Saves after the flip, so the value written is always the new state.
                AppSettings.setCompressEnabled(context, AppConfig.compressEnabled);
            }
        });

        ll_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array order sets the positions passed to toLanguageCode. If an entry is
                // reordered or added here, the mapping in toLanguageCode must change to match.
                String[] languages = new String[]{getString(R.string.chinese), getString(R.string.english),getString(R.string.traditional_chinese),getString(R.string.japanese),getString(R.string.korean),getString(R.string.spanish),getString(R.string.french)};
                DialogUtils.showListDialog((Activity)context, languages, getString(R.string.please_select_language), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(final int position) {
                        DialogUtils.showConfirmDialog((Activity)context, getString(R.string.chang_languge_pro), new DialogUtils.DialogListener() {
                            @Override
                            public void onConfirm() {
                                AppUtils.changeLanguage(context, toLanguageCode(position));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        });
    }

    // Maps the position in the language list to the app's language code.
    private int toLanguageCode(final int position) {
        // The starting value of 0 is also what any position outside 0 to 6 returns.
        int languageCode = 0;
        if (position == 0) {
            languageCode = 0;
        } else if (position == 1) {
            languageCode = 1;
        } else if (position == 2) {
            languageCode = 2;
        } else if (position == 3) {
            // Positions 0 to 2 return the same number, but later ones do not. For example,
            // position 5, the entry built from R.string.spanish, returns 7, and position 6 returns
            // 6.
            languageCode = 4;
        } else if (position == 4) {
            languageCode = 5;
        } else if (position == 5) {
            languageCode = 7;
        } else if (position == 6) {
            languageCode = 6;
        }
        return languageCode;
    }
}
