/*
 * Holds typed references to the views of the activity_attach_sticker layout, so callers need no
 * lookups of their own. inflate creates the layout and hands its root to bind. bind finds each
 * required view by id in a fixed order and passes them all to the private constructor. If an id is
 * absent, bind stops at the first such id and throws a NullPointerException naming its resource
 * name, so every field of a built object is non-null. The root must be a LinearLayout, because
 * bind casts it to one.
 */
package com.obtabex.sming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtabex.sming.R;

public final class ActivityAttachStickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attach;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final ImageView dummyView;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView guideStickerChoice;

  @NonNull
  public final TextView guideStickerSelect;

  @NonNull
  public final LinearLayout layoutAlpha;

  @NonNull
  public final LinearLayout layoutBoard;

  @NonNull
  public final LinearLayout layoutDrag;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final LinearLayout layoutPreview;

  @NonNull
  public final TextView msgDrag;

  @NonNull
  public final RelativeLayout previewFrame;

  @NonNull
  public final SeekBar progressAlpha;

  @NonNull
  public final RecyclerView recyclerApply;

  @NonNull
  public final RecyclerView recyclerSticker;

  @NonNull
  public final RelativeLayout stickerBoard;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView trash;

  /**
   * Private, so instances come only from bind after every view has been found; the argument order
   * matches the lookup order in bind.
   */
  private ActivityAttachStickerBinding(@NonNull LinearLayout rootView, @NonNull TextView attach,
      @NonNull ImageView bg, @NonNull TextView cancel, @NonNull ImageView delete,
      @NonNull ImageView dummyView, @NonNull TextView edit, @NonNull TextView guideStickerChoice,
      @NonNull TextView guideStickerSelect, @NonNull LinearLayout layoutAlpha,
      @NonNull LinearLayout layoutBoard, @NonNull LinearLayout layoutDrag,
      @NonNull LinearLayout layoutEdit, @NonNull LinearLayout layoutPreview,
      @NonNull TextView msgDrag, @NonNull RelativeLayout previewFrame,
      @NonNull SeekBar progressAlpha, @NonNull RecyclerView recyclerApply,
      @NonNull RecyclerView recyclerSticker, @NonNull RelativeLayout stickerBoard,
      @NonNull Toolbar toolbar, @NonNull ImageView trash) {
    this.rootView = rootView;
    this.attach = attach;
    this.bg = bg;
    this.cancel = cancel;
    this.delete = delete;
    this.dummyView = dummyView;
    this.edit = edit;
    this.guideStickerChoice = guideStickerChoice;
    this.guideStickerSelect = guideStickerSelect;
    this.layoutAlpha = layoutAlpha;
    this.layoutBoard = layoutBoard;
    this.layoutDrag = layoutDrag;
    this.layoutEdit = layoutEdit;
    this.layoutPreview = layoutPreview;
    this.msgDrag = msgDrag;
    this.previewFrame = previewFrame;
    this.progressAlpha = progressAlpha;
    this.recyclerApply = recyclerApply;
    this.recyclerSticker = recyclerSticker;
    this.stickerBoard = stickerBoard;
    this.toolbar = toolbar;
    this.trash = trash;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that bind received, which inflate also attaches to a parent when
    // asked.
    return rootView;
  }

  @NonNull
  public static ActivityAttachStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not applied and the view
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttachStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params and the inflater
    // returns the new root rather than the parent; the view is added by hand below.
    View root = inflater.inflate(R.layout.activity_attach_sticker, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttachStickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labelled block: a failed lookup breaks out with id still holding the id that was not found,
    // and the code after the block turns it into the error message.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the error names the
      // first one in this sequence.
      id = R.id.attach;
      TextView attach = rootView.findViewById(id);
      if (attach == null) {
        break missingId;
      }

      id = R.id.bg;
      ImageView bg = rootView.findViewById(id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageView delete = rootView.findViewById(id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.dummy_view;
      ImageView dummyView = rootView.findViewById(id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = rootView.findViewById(id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.guide_sticker_choice;
      TextView guideStickerChoice = rootView.findViewById(id);
      if (guideStickerChoice == null) {
        break missingId;
      }

      id = R.id.guide_sticker_select;
      TextView guideStickerSelect = rootView.findViewById(id);
      if (guideStickerSelect == null) {
        break missingId;
      }

      id = R.id.layout_alpha;
      LinearLayout layoutAlpha = rootView.findViewById(id);
      if (layoutAlpha == null) {
        break missingId;
      }

      id = R.id.layout_board;
      LinearLayout layoutBoard = rootView.findViewById(id);
      if (layoutBoard == null) {
        break missingId;
      }

      id = R.id.layout_drag;
      LinearLayout layoutDrag = rootView.findViewById(id);
      if (layoutDrag == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layout_preview;
      LinearLayout layoutPreview = rootView.findViewById(id);
      if (layoutPreview == null) {
        break missingId;
      }

      id = R.id.msg_drag;
      TextView msgDrag = rootView.findViewById(id);
      if (msgDrag == null) {
        break missingId;
      }

      id = R.id.preview_frame;
      RelativeLayout previewFrame = rootView.findViewById(id);
      if (previewFrame == null) {
        break missingId;
      }

      id = R.id.progress_alpha;
      SeekBar progressAlpha = rootView.findViewById(id);
      if (progressAlpha == null) {
        break missingId;
      }

      id = R.id.recycler_apply;
      RecyclerView recyclerApply = rootView.findViewById(id);
      if (recyclerApply == null) {
        break missingId;
      }

      id = R.id.recycler_sticker;
      RecyclerView recyclerSticker = rootView.findViewById(id);
      if (recyclerSticker == null) {
        break missingId;
      }

      id = R.id.sticker_board;
      RelativeLayout stickerBoard = rootView.findViewById(id);
      if (stickerBoard == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trash;
      ImageView trash = rootView.findViewById(id);
      if (trash == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityAttachStickerBinding((LinearLayout) rootView, attach, bg, cancel, delete,
          dummyView, edit, guideStickerChoice, guideStickerSelect, layoutAlpha, layoutBoard,
          layoutDrag, layoutEdit, layoutPreview, msgDrag, previewFrame, progressAlpha,
          recyclerApply, recyclerSticker, stickerBoard, toolbar, trash);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
