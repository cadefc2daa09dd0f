package com.mivanor.css.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.mivanor.css.view.FloatingDraftButton;

import java.util.List;

/**
 * Slides the sub-buttons of a FloatingDraftButton out of / back behind it.
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    /**
     * Toggles: visible sub-buttons slide into the main button and hide; hidden ones show and
     * slide back to their laid-out places (moved along with the main button when it was dragged).
     */
    public static void slideButtons(Context context, final FloatingDraftButton button) {
        button.post(new Runnable() {
            @Override
            public void run() {
                List<FloatingActionButton> buttons = button.getButtons();
                if (buttons.isEmpty()) {
                    return;
                }
                boolean open = buttons.get(0).getVisibility() == View.VISIBLE;
                float cx = button.getX() + button.getWidth() / 2f;
                float cy = button.getY() + button.getHeight() / 2f;
                for (final FloatingActionButton b : buttons) {
                    b.animate().cancel();
                    if (open) {
                        b.animate().translationX(cx - b.getLeft() - b.getWidth() / 2f)
                                .translationY(cy - b.getTop() - b.getHeight() / 2f).alpha(0f)
                                .setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                b.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        b.setVisibility(View.VISIBLE);
                        b.animate().translationX(button.getTranslationX())
                                .translationY(button.getTranslationY()).alpha(1f)
                                .setDuration(DURATION).setListener(null);
                    }
                }
            }
        });
    }
}
