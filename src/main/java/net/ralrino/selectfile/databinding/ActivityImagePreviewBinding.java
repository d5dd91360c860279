/*
 * Binds the image preview layout, whose root view is itself the HackyViewPager, so getRoot and
 * vpImage return the same view. Both inflate overloads inflate without attaching, add the view to
 * the parent only when asked, and then hand it to bind, which casts it directly.
 */
package net.ralrino.selectfile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.view.imagepreview.HackyViewPager;

public final class ActivityImagePreviewBinding implements ViewBinding {
  @NonNull
  private final HackyViewPager rootView;

  @NonNull
  public final HackyViewPager vpImage;

  private ActivityImagePreviewBinding(@NonNull HackyViewPager rootView,
      @NonNull HackyViewPager vpImage) {
    this.rootView = rootView;
    this.vpImage = vpImage;
  }

  @Override
  @NonNull
  public HackyViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is the pager, so the root is cast as is; any other view type throws
    // ClassCastException.
    HackyViewPager vpImage = (HackyViewPager) rootView;

    return new ActivityImagePreviewBinding((HackyViewPager) rootView, vpImage);
  }
}
