/*
 * Lets the user choose between Chinese and English and apply the choice. The check marks start
 * from the setting stored in LocaleManager. Clicking a language only moves the mark and sets the
 * pending value. The confirm button applies the value only when it differs from what is stored.
 */
package com.dortabex.center.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LanguageChangeEvent;
import com.dortabex.center.ui.fragment.base.BaseFragment;

public class LanguageSettingFragment extends BaseFragment {

    private ImageView chinaCheck,englishCheck;
    /**
     * 1 is Chinese and 2 is English, as set in onClick. It starts from the stored setting.
     */
    private int language;

    public static LanguageSettingFragment newInstance() {
        return new LanguageSettingFragment();
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.yuyan);
        findViewWithListener(R.id.language_china);
        findViewWithListener(R.id.language_english);
        findViewWithListener(R.id.language_ok);
        chinaCheck=(ImageView)findViewById(R.id.iv_china);
        englishCheck=(ImageView)findViewById(R.id.iv_english);
        showLanguageCheck();
    }

    private void showLanguageCheck() {
        language= LocaleManager.getLanguageSetting(getContext());
        // Any stored value other than 1 shows the English mark.
        if (language==1){
            chinaCheck.setVisibility(View.VISIBLE);
            englishCheck.setVisibility(View.GONE);
        }else{
            chinaCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()){
            case R.id.language_china://中文
                language=1;
                chinaCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
                break;
            case R.id.language_english://英文
                language=2;
                chinaCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.language_ok://确定
                int language1= LocaleManager.getLanguageSetting(getContext());
                // An unchanged choice does nothing. Otherwise the new setting is stored at once,
                // and 200 ms later a LanguageChangeEvent is posted on the bus and the hosting
                // activity is closed.
                if (language1!=language){
                    LocaleManager.setLanguage(language);
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new LanguageChangeEvent());
                            // The restart clears the task, so the activity may be gone by now.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    },200);
                }
                break;
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_language_setting;
    }
}
