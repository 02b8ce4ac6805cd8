package com.obtabex.sming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obtabex.sming.R;
import com.obtabex.sming.sticker.StickerPreviewView;

/**
 * View binding for R.layout.layout_sticker, one row of the sticker set list.
 */
public final class LayoutStickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView delete;

  @NonNull
  public final StickerPreviewView draw;

  @NonNull
  public final TextView edit;

  private LayoutStickerBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView delete, @NonNull StickerPreviewView draw, @NonNull TextView edit) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.delete = delete;
    this.draw = draw;
    this.edit = edit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.draw;
      StickerPreviewView draw = rootView.findViewById(id);
      if (draw == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = rootView.findViewById(id);
      if (edit == null) {
        break missingId;
      }

      return new LayoutStickerBinding((LinearLayout) rootView, checkBox, delete, draw, edit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
