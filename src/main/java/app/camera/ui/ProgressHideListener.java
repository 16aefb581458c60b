/*
 * Hides the given progress bar when an animation reports its end; start, cancel and repeat events
 * are ignored, so the bar stays visible until the end callback arrives.
 */
package app.camera.ui;

import android.animation.Animator;
import android.widget.ProgressBar;

import app.util.AppUtils;

public final class ProgressHideListener implements Animator.AnimatorListener {
  private final ProgressBar progressBar;

  @Override
  public void onAnimationEnd(Animator animator) {
    AppUtils.setVisible(progressBar, false);
  }

  @Override
  public void onAnimationStart(Animator animator) {
  }

  @Override
  public void onAnimationCancel(Animator animator) {
  }

  @Override
  public void onAnimationRepeat(Animator animator) {
  }

  public ProgressHideListener(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }
}
