package com.obtabex.sming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obtabex.sming.R;

/**
 * View binding for R.layout.layout_screen_off, the proof frame that the capture draws.
 */
public final class LayoutScreenOffBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView artistName;

  @NonNull
  public final TextView currentPos;

  @NonNull
  public final TextView muted;

  @NonNull
  public final ProgressBar progressDuration;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView songName;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView totalDuration;

  private LayoutScreenOffBinding(@NonNull LinearLayout rootView, @NonNull TextView appName,
      @NonNull TextView artistName, @NonNull TextView currentPos, @NonNull TextView muted,
      @NonNull ProgressBar progressDuration, @NonNull ImageView qrCode,
      @NonNull TextView songName, @NonNull TextView timeText, @NonNull TextView totalDuration) {
    this.rootView = rootView;
    this.appName = appName;
    this.artistName = artistName;
    this.currentPos = currentPos;
    this.muted = muted;
    this.progressDuration = progressDuration;
    this.qrCode = qrCode;
    this.songName = songName;
    this.timeText = timeText;
    this.totalDuration = totalDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScreenOffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutScreenOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_screen_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScreenOffBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.app_name;
      TextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.artist_name;
      TextView artistName = rootView.findViewById(id);
      if (artistName == null) {
        break missingId;
      }

      id = R.id.current_pos;
      TextView currentPos = rootView.findViewById(id);
      if (currentPos == null) {
        break missingId;
      }

      id = R.id.muted;
      TextView muted = rootView.findViewById(id);
      if (muted == null) {
        break missingId;
      }

      id = R.id.progress_duration;
      ProgressBar progressDuration = rootView.findViewById(id);
      if (progressDuration == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = rootView.findViewById(id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.song_name;
      TextView songName = rootView.findViewById(id);
      if (songName == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.total_duration;
      TextView totalDuration = rootView.findViewById(id);
      if (totalDuration == null) {
        break missingId;
      }

      return new LayoutScreenOffBinding((LinearLayout) rootView, appName, artistName, currentPos,
          muted, progressDuration, qrCode, songName, timeText, totalDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
