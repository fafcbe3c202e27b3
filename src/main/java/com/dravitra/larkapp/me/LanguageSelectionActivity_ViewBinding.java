/*
 * Connects the language-selection screen's views to its activity. The constructor looks up seven
 * required item views by id, stores each in the activity's matching field, and gives each a
 * debouncing click listener that forwards to handleSelect. The right toolbar view gets a listener
 * that calls onComplete. The binding keeps its own reference to every clicked view so that unbind
 * can detach those listeners later. unbind may run once; it nulls the activity fields, clears the
 * listeners and drops the references, and a second call throws IllegalStateException.
 */
package com.dravitra.larkapp.me;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.LanguageSelectionItemLayout;

public class LanguageSelectionActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared, which is what the guard in unbind
   * checks.
   */
  private LanguageSelectionActivity target;

  /**
   * These references exist so unbind can remove the click listeners; tv_right has no field on the
   * activity, so completeClickView is its only handle.
   */
  private View chineseClickView;
  private View taiwanClickView;
  private View englishClickView;
  private View spanishClickView;
  private View italianClickView;
  private View germanClickView;
  private View frenchClickView;
  private View completeClickView;

  @UiThread
  public LanguageSelectionActivity_ViewBinding(LanguageSelectionActivity target) {
    // Uses the window's decor view as the search root, so every bound id must be inside the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LanguageSelectionActivity_ViewBinding(final LanguageSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, with the description string in the message;
    // castView then throws if the view is not a LanguageSelectionItemLayout.
    view = Utils.findRequiredView(source, R.id.lsi_chinese, "field 'lsi_chinese' and method 'handleSelect'");
    target.lsi_chinese = Utils.castView(view, R.id.lsi_chinese, "field 'lsi_chinese'", LanguageSelectionItemLayout.class);
    chineseClickView = view;
    // All seven items share handleSelect, which receives the clicked view and must tell the
    // languages apart by it; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_taiwan, "field 'lsi_taiwan' and method 'handleSelect'");
    target.lsi_taiwan = Utils.castView(view, R.id.lsi_taiwan, "field 'lsi_taiwan'", LanguageSelectionItemLayout.class);
    taiwanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_english, "field 'lsi_english' and method 'handleSelect'");
    target.lsi_english = Utils.castView(view, R.id.lsi_english, "field 'lsi_english'", LanguageSelectionItemLayout.class);
    englishClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_español, "field 'lsi_español' and method 'handleSelect'");
    target.lsi_español = Utils.castView(view, R.id.lsi_español, "field 'lsi_español'", LanguageSelectionItemLayout.class);
    spanishClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_italiano, "field 'lsi_italiano' and method 'handleSelect'");
    target.lsi_italiano = Utils.castView(view, R.id.lsi_italiano, "field 'lsi_italiano'", LanguageSelectionItemLayout.class);
    italianClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_deutsch, "field 'lsi_deutsch' and method 'handleSelect'");
    target.lsi_deutsch = Utils.castView(view, R.id.lsi_deutsch, "field 'lsi_deutsch'", LanguageSelectionItemLayout.class);
    germanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lsi_français, "field 'lsi_français' and method 'handleSelect'");
    target.lsi_français = Utils.castView(view, R.id.lsi_français, "field 'lsi_français'", LanguageSelectionItemLayout.class);
    frenchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSelect(p0);
      }
    });
    // Looked up only for its click, with no cast, so any View type works for tv_right.
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onComplete'");
    completeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComplete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageSelectionActivity target = this.target;
    // Calling unbind twice fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields stops them from pointing at views after teardown.
    target.lsi_chinese = null;
    target.lsi_taiwan = null;
    target.lsi_english = null;
    target.lsi_español = null;
    target.lsi_italiano = null;
    target.lsi_deutsch = null;
    target.lsi_français = null;

    // Each anonymous listener captures target, so a listener left attached would keep the activity
    // reachable through its view.
    chineseClickView.setOnClickListener(null);
    chineseClickView = null;
    taiwanClickView.setOnClickListener(null);
    taiwanClickView = null;
    englishClickView.setOnClickListener(null);
    englishClickView = null;
    spanishClickView.setOnClickListener(null);
    spanishClickView = null;
    italianClickView.setOnClickListener(null);
    italianClickView = null;
    germanClickView.setOnClickListener(null);
    germanClickView = null;
    frenchClickView.setOnClickListener(null);
    frenchClickView = null;
    completeClickView.setOnClickListener(null);
    completeClickView = null;
  }
}
