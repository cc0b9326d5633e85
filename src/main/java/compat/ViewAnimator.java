package compat;

/** An animator that belongs to one view, as kept in ViewHelper.animatorMap. */
public final class ViewAnimator {
}
