package app.core;

import android.graphics.drawable.AnimationDrawable;

/**
 * The lists' loading spinner. The fragments only ask whether it runs and stop it (stopAnimations).
 */
public class LoadingAnimation extends AnimationDrawable {
}
