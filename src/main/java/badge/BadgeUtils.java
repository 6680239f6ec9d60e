package badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.internal.ParcelableSparseArray;

/** Static helper class for adding and removing a BadgeDrawable from an anchor view. */
public class BadgeUtils {

  /**
   * Compile-time switch. While it is false, a badge without a custom parent is drawn in the
   * anchor's overlay. While it is true, attaching such a badge throws instead.
   */
  public static final boolean DEBUG = false;

  /**
   * Attaches a BadgeDrawable to an anchor view.
   *
   * @param badgeDrawable The badge to attach.
   * @param anchorView The view the badge should be attached to.
   * @param customBadgeParent The owner of custom anchorView. Null otherwise.
   */
  public static void attachBadgeDrawable(
      @NonNull final BadgeDrawable badgeDrawable,
      @NonNull final View anchorView,
      @Nullable FrameLayout customBadgeParent) {
    // Bounds are set before attaching. The branch below reads the badge's own custom parent, not
    // the customBadgeParent argument.
    setBadgeDrawableBounds(badgeDrawable, anchorView, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      // Setting the foreground replaces any foreground the parent already had.
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else if (DEBUG) {
      throw new IllegalArgumentException("Trying to reference null customBadgeParent");
    } else {
      // The overlay draws above the anchor without taking part in its layout.
      anchorView.getOverlay().add(badgeDrawable);
    }
  }

  /**
   * Removes a BadgeDrawable from an anchor view.
   *
   * @param badgeDrawable Attached BadgeDrawable
   * @param anchorView The view the badge should be detached from
   */
  public static void detachBadgeDrawable(
      @Nullable final BadgeDrawable badgeDrawable, @NonNull final View anchorView) {
    // A null badge is a no-op, so callers may detach unconditionally.
    if (badgeDrawable == null) {
      return;
    }

    // This mirrors attachBadgeDrawable: the badge is removed from the overlay only when it has no
    // custom parent.
    if (!DEBUG && badgeDrawable.getCustomBadgeParent() == null) {
      anchorView.getOverlay().remove(badgeDrawable);
    } else {
      // This clears the parent's whole foreground, not just this badge.
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    }
  }

  /**
   * The view's drawing rect is in the view's own coordinates. updateBadgeBounds then adjusts the
   * bounds using the view and the optional parent.
   */
  public static void setBadgeDrawableBounds(
      @NonNull BadgeDrawable badgeDrawable,
      @NonNull View view,
      @Nullable FrameLayout frameLayout) {
    // Set the badge's bounds to the view's drawing rect.
    Rect rect = new Rect();
    view.getDrawingRect(rect);
    badgeDrawable.setBounds(rect);

    // Update the badge bounds to the view's bounds.
    badgeDrawable.updateBadgeBounds(view, frameLayout);
  }

  /**
   * The int casts truncate. Example: center (10.6, 20) with half sizes 5 and 5 gives (5, 15, 15,
   * 25).
   */
  public static void setRectFromCenter(
      @NonNull Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
    rect.set(
        (int) (centerX - halfWidth),
        (int) (centerY - halfHeight),
        (int) (centerX + halfWidth),
        (int) (centerY + halfHeight));
  }

  /**
   * Keys are kept as saved. A null state throws, and so does a value that is not a
   * BadgeDrawable.SavedState (ClassCastException).
   */
  public static SparseArray<BadgeDrawable> restoreBadgeDrawables(
      @NonNull Context context, @NonNull ParcelableSparseArray badgeSavedStates) {
    SparseArray<BadgeDrawable> badgeDrawables = new SparseArray<>(badgeSavedStates.size());
    for (int i = 0; i < badgeSavedStates.size(); i++) {
      int key = badgeSavedStates.keyAt(i);
      BadgeDrawable.SavedState state = (BadgeDrawable.SavedState) badgeSavedStates.valueAt(i);
      if (state == null) {
        throw new IllegalArgumentException("BadgeDrawable's savedState cannot be null");
      }
      BadgeDrawable badgeDrawable = BadgeDrawable.createFromSavedState(context, state);
      badgeDrawables.put(key, badgeDrawable);
    }
    return badgeDrawables;
  }

  /**
   * This is the inverse of restoreBadgeDrawables and keeps the same keys. A null drawable throws.
   */
  public static ParcelableSparseArray saveBadgeDrawables(
      @NonNull SparseArray<BadgeDrawable> badgeDrawables) {
    ParcelableSparseArray badgeSavedStates = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++) {
      int key = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = badgeDrawables.valueAt(i);
      if (badgeDrawable == null) {
        throw new IllegalArgumentException("badgeDrawable cannot be null");
      }
      badgeSavedStates.put(key, badgeDrawable.getSavedState());
    }
    return badgeSavedStates;
  }
}
