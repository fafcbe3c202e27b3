/*
 * Marks one of seven language rows, starting from Controller.getCurrentLanguage, and each tap
 * moves the mark. "Complete" turns the marked row into a language tag, stores it, and applies it
 * to both the application and this activity. It then tells the web notification manager and
 * restarts MainActivity in a fresh task.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.base.ui.base.BaseApp;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.widget.LanguageSelectionItemLayout;

/**
 * The app's language: one row per language, the current one marked; the app bar's "complete"
 * stores the marked language, applies it and restarts the screens in it.
 */
public class LanguageSelectionActivity extends BaseActivity {

    @BindView(R.id.lsi_chinese)
    LanguageSelectionItemLayout lsi_chinese;
    @BindView(R.id.lsi_taiwan)
    LanguageSelectionItemLayout lsi_taiwan;
    @BindView(R.id.lsi_english)
    LanguageSelectionItemLayout lsi_english;
    @BindView(R.id.lsi_español)
    LanguageSelectionItemLayout lsi_español;
    @BindView(R.id.lsi_italiano)
    LanguageSelectionItemLayout lsi_italiano;
    @BindView(R.id.lsi_deutsch)
    LanguageSelectionItemLayout lsi_deutsch;
    @BindView(R.id.lsi_français)
    LanguageSelectionItemLayout lsi_français;

    /**
     * Set only by select; if it is still null, languageTag gives "en".
     */
    private View selected;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_selection;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Rows in the order of Controller.getCurrentLanguage: 0 en, 1 zh_CN, 2 zh_TW, 3 es, 4 it,
        // 5 de, 6 fr.
        View[] rows = {lsi_english, lsi_chinese, lsi_taiwan, lsi_español, lsi_italiano, lsi_deutsch, lsi_français};
        // getCurrentLanguage must return 0..6, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        select(rows[Controller.getCurrentLanguage()]);
    }

    @OnClick({R.id.lsi_chinese, R.id.lsi_taiwan, R.id.lsi_english, R.id.lsi_español, R.id.lsi_italiano,
            R.id.lsi_deutsch, R.id.lsi_français})
    void handleSelect(View view) {
        // One handler serves all seven rows; view is the tapped row.
        select(view);
    }

    @OnClick(R.id.tv_right)
    void onComplete() {
        BaseApp app = (BaseApp) getApplication();
        // For example, the Taiwan row stores "zh-TW".
        app.setLanguage(languageTag(selected));
        // The language is applied to the application context and to this activity before the
        // restart.
        app.applyLanguage(app);
        app.applyLanguage(this);
        LarkWebViewNotificationManager.handlePushLanguage(Controller.transferTagLanguage());
        // The screens are built again so that every text is in the new language.
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so no screen in
        // the old language survives; finish ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void select(View view) {
        selected = view;
        // Only the chosen row ends up selected; a view outside these rows leaves all of them
        // unselected.
        for (View row : new View[]{lsi_chinese, lsi_taiwan, lsi_english, lsi_español, lsi_italiano, lsi_deutsch, lsi_français}) {
            row.setSelected(row == view);
        }
    }

    /**
     * Any row not matched below, lsi_english or null included, gives "en".
     */
    private String languageTag(View row) {
        if (row == lsi_chinese) return "zh-CN";
        if (row == lsi_taiwan) return "zh-TW";
        if (row == lsi_español) return "es";
        if (row == lsi_italiano) return "it";
        if (row == lsi_deutsch) return "de";
        if (row == lsi_français) return "fr";
        return "en";
    }
}
