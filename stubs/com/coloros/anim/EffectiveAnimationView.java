// Stand-in for the vendor animation library view com.coloros.anim.EffectiveAnimationView (plays a
// JSON vector animation from a raw resource): the Lottie animation view (com.airbnb.android:lottie)
// loads, draws and plays it; its calls are the same.
package com.coloros.anim;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class EffectiveAnimationView extends LottieAnimationView {

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
