package adapters;

import decoration.Insets;

/** Leaves a space under every item. */
public class SpacingDecoration extends Insets {
    public SpacingDecoration(int space) {
        super(0, 0, 0, space);
    }
}
