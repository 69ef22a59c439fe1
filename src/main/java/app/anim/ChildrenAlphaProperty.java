/*
 * An animatable float property that fades every child of a ViewGroup together. The value is cached
 * in a view tag so get can report the last value set. set applies the value to the alpha of each
 * child present at that moment.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import com.rmdigital.max624.R;

import strings.StringDecoder;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty(StringDecoder.decode(""));

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup group) {
        Float alpha = (Float)group.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group whose value was never set reads as fully opaque.
        if (alpha == null)
            alpha = 1.0F;
        return alpha;
    }

    @Override
    public void set(ViewGroup group, Float value) {
        float alpha = value;
        group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++)
            group.getChildAt(i).setAlpha(alpha);
    }
}
