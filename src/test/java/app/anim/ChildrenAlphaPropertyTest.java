/*
 * Checks that ChildrenAlphaProperty reads and writes the alpha of a ViewGroup's children, both
 * directly and when driven by an ObjectAnimator.
 */
package app.anim;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildrenAlphaPropertyTest {
    @Test
    public void setsEveryChildsAlphaAndKeepsTheValue() {
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        group.addView(new View(group.getContext()));
        group.addView(new View(group.getContext()));
        // Views start at alpha 1, so the property reads 1 before any change.
        assertEquals(1f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(group, ChildrenAlphaProperty.CHILDREN_ALPHA, 1f, 0.25f);
        // end() jumps the animator to its final value of 0.25, so every child must carry that
        // alpha afterwards, and the property must read it back.
        animator.start();
        animator.end();
        assertEquals(0.25f, group.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.25f, group.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.25f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);
    }
}
