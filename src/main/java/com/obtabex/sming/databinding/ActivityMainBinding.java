/*
 * Binds the activity_main layout: inflate creates the view tree, and bind looks up six required
 * views by id and hands them to the private constructor. bind throws a NullPointerException naming
 * the first missing id. The root view must be a FrameLayout, because bind casts it.
 */
package com.obtabex.sming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtabex.sming.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout attackBuilder;

  @NonNull
  public final LinearLayout editSticker;

  @NonNull
  public final TextView pipText;

  /**
   * A ConstraintLayout found by the id root inside the top view; getRoot does not return it.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FloatingActionButton startstop;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so an instance exists only after bind has found all six views.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout attackBuilder,
      @NonNull LinearLayout editSticker, @NonNull TextView pipText,
      @NonNull ConstraintLayout root, @NonNull FloatingActionButton startstop,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.attackBuilder = attackBuilder;
    this.editSticker = editSticker;
    this.pipText = pipText;
    this.root = root;
    this.startstop = startstop;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the view detached, and its root layout_ attributes from the XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater always returns the new view; it is attached below when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null lookup breaks out with id set to the missing view's id, which the lines after the
    // block report.
    missingId: {
      id = R.id.attack_builder;
      LinearLayout attackBuilder = rootView.findViewById(id);
      if (attackBuilder == null) {
        break missingId;
      }

      id = R.id.edit_sticker;
      LinearLayout editSticker = rootView.findViewById(id);
      if (editSticker == null) {
        break missingId;
      }

      id = R.id.pip_text;
      TextView pipText = rootView.findViewById(id);
      if (pipText == null) {
        break missingId;
      }

      id = R.id.root;
      ConstraintLayout root = rootView.findViewById(id);
      if (root == null) {
        break missingId;
      }

      id = R.id.startstop;
      FloatingActionButton startstop = rootView.findViewById(id);
      if (startstop == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only once all six views are found; the cast fails if the top view is not a
      // FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, attackBuilder, editSticker, pipText,
          root, startstop, toolbar);
    }
    // Builds the message from the full resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
