/*
 * Binds the activity_make_sming layout to typed fields: an EditText, four ImageView and
 * PercentRelativeLayout pairs, three FloatingActionButton views and a Toolbar. inflate creates the
 * layout and calls bind, which looks up each view by id. bind builds the object only when all
 * thirteen are present; otherwise it throws a NullPointerException naming the first id not found.
 * The root must be a LinearLayout, because bind casts it.
 */
package com.obtabex.sming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtabex.sming.R;

public final class ActivityMakeSmingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText filename;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final PercentRelativeLayout firstImageLayout;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final PercentRelativeLayout fourthImageLayout;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final PercentRelativeLayout secondImageLayout;

  @NonNull
  public final FloatingActionButton swapFirstSecond;

  @NonNull
  public final FloatingActionButton swapSecondThird;

  @NonNull
  public final FloatingActionButton swapThirdFourth;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final PercentRelativeLayout thirdImageLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances exist only after bind has found every view; the argument order follows
   * the lookup order in bind, not the image positions.
   */
  private ActivityMakeSmingBinding(@NonNull LinearLayout rootView, @NonNull EditText filename,
      @NonNull ImageView firstImage, @NonNull PercentRelativeLayout firstImageLayout,
      @NonNull ImageView fourthImage, @NonNull PercentRelativeLayout fourthImageLayout,
      @NonNull ImageView secondImage, @NonNull PercentRelativeLayout secondImageLayout,
      @NonNull FloatingActionButton swapFirstSecond,
      @NonNull FloatingActionButton swapSecondThird, @NonNull FloatingActionButton swapThirdFourth,
      @NonNull ImageView thirdImage, @NonNull PercentRelativeLayout thirdImageLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.filename = filename;
    this.firstImage = firstImage;
    this.firstImageLayout = firstImageLayout;
    this.fourthImage = fourthImage;
    this.fourthImageLayout = fourthImageLayout;
    this.secondImage = secondImage;
    this.secondImageLayout = secondImageLayout;
    this.swapFirstSecond = swapFirstSecond;
    this.swapSecondThird = swapSecondThird;
    this.swapThirdFourth = swapThirdFourth;
    this.thirdImage = thirdImage;
    this.thirdImageLayout = thirdImageLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityMakeSmingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not applied and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMakeSmingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the return is always the new root; the addView below then
    // needs a non-null parent, or it throws.
    View root = inflater.inflate(R.layout.activity_make_sming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMakeSmingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this labelled block with id still set, skipping the
    // constructor call.
    missingId: {
      // Lookups run in alphabetical order of id name (first, fourth, second, third), so when
      // several views are missing the error names the earliest in that order.
      id = R.id.filename;
      EditText filename = rootView.findViewById(id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.first_image;
      ImageView firstImage = rootView.findViewById(id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.first_image_layout;
      PercentRelativeLayout firstImageLayout = rootView.findViewById(id);
      if (firstImageLayout == null) {
        break missingId;
      }

      id = R.id.fourth_image;
      ImageView fourthImage = rootView.findViewById(id);
      if (fourthImage == null) {
        break missingId;
      }

      id = R.id.fourth_image_layout;
      PercentRelativeLayout fourthImageLayout = rootView.findViewById(id);
      if (fourthImageLayout == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = rootView.findViewById(id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.second_image_layout;
      PercentRelativeLayout secondImageLayout = rootView.findViewById(id);
      if (secondImageLayout == null) {
        break missingId;
      }

      id = R.id.swap_first_second;
      FloatingActionButton swapFirstSecond = rootView.findViewById(id);
      if (swapFirstSecond == null) {
        break missingId;
      }

      id = R.id.swap_second_third;
      FloatingActionButton swapSecondThird = rootView.findViewById(id);
      if (swapSecondThird == null) {
        break missingId;
      }

      id = R.id.swap_third_fourth;
      FloatingActionButton swapThirdFourth = rootView.findViewById(id);
      if (swapThirdFourth == null) {
        break missingId;
      }

      id = R.id.third_image;
      ImageView thirdImage = rootView.findViewById(id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.third_image_layout;
      PercentRelativeLayout thirdImageLayout = rootView.findViewById(id);
      if (thirdImageLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new ActivityMakeSmingBinding((LinearLayout) rootView, filename, firstImage,
          firstImageLayout, fourthImage, fourthImageLayout, secondImage, secondImageLayout,
          swapFirstSecond, swapSecondThird, swapThirdFourth, thirdImage, thirdImageLayout, toolbar);
    }
    // The message carries the full resource name of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
