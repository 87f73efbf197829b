/*
 * Sizes a child view for the kind of parent layout it sits in, and reads padding or detaches
 * views. Each setter takes a length that is either one of the two sentinels LENGTH_FILL_PARENT or
 * LENGTH_PREFERRED, mapped to MATCH_PARENT or WRAP_CONTENT (or to a weight along a LinearLayout's
 * main axis), or a number. The number is multiplied by screen density through
 * MeasurementUtils.calculatePixels when isPixel is true and used unchanged otherwise. When the
 * child's params are of the wrong class, a setter installs fresh params of the right class and
 * calls itself once, and that call takes the editing branch.
 */
package cn.telralix.DynamicRecycler.dynamics.utils;

import static com.google.appinventor.components.runtime.Component.LENGTH_FILL_PARENT;
import static com.google.appinventor.components.runtime.Component.LENGTH_PREFERRED;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

public class ViewUtils {

    // XXX 从父布局中移除视图
    public static void remove(View child) {
        // A view with no parent is left as is, so calling this twice is harmless.
        if (child.getParent() != null)
            ((ViewGroup) child.getParent()).removeView(child);
    }

    // XXX 获取内边距
    public static int[] getPadding(View target) {
        // CardView keeps its content padding apart from View padding, so for a card the content
        // padding is read instead; the result is ordered left, top, right, bottom, the argument
        // order of View.setPadding, so p can go back as setPadding(p[0], p[1], p[2], p[3]).
        boolean isCardView = target instanceof CardView;
        int pL = isCardView ? ((CardView) target).getContentPaddingLeft() : target.getPaddingLeft();
        int pR = isCardView ? ((CardView) target).getContentPaddingRight() : target.getPaddingRight();
        int pT = isCardView ? ((CardView) target).getContentPaddingTop() : target.getPaddingTop();
        int pB = isCardView ? ((CardView) target).getContentPaddingBottom() : target.getPaddingBottom();
        return new int[]{pL, pT, pR, pB};
    }

    // XXX CardView Or FrameLayout Height
    public static void setChildHeightForCardLayout(View viewChild, int viewHeightLogicalPixels, boolean isPixel) {
        // Only FrameLayout.LayoutParams are edited in place; CardView extends FrameLayout, so
        // these params suit a child of either.
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
            // Sentinels are matched before the numeric case, so they are never scaled by density.
            switch (viewHeightLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    flParams.height = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    flParams.height = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    // Example: 48 with isPixel at density 2.75 becomes 132 px.
                    if (isPixel) {
                        flParams.height = MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels);
                    } else {
                        // Without isPixel the value is taken as pixels already.
                        flParams.height = viewHeightLogicalPixels;
                    }
                    break;
            }
        } else {
            // New params drop any margins or gravity. The width is kept from the old params, or set
            // to WRAP_CONTENT when there are none. The recursive call then takes the first branch,
            // which maps the sentinel values.
            if (viewChild.getLayoutParams() == null) {
                if (isPixel) {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels)));
                } else {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, viewHeightLogicalPixels));
                }
            } else {
                if (isPixel) {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(viewChild.getLayoutParams().width, MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels)));
                } else {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(viewChild.getLayoutParams().width, viewHeightLogicalPixels));
                }
            }
            // The recursion ends after one step, because the params are now
            // FrameLayout.LayoutParams.
            setChildHeightForCardLayout(viewChild, viewHeightLogicalPixels, isPixel);
        }
        // Runs on both branches, so after a params swap layout is requested in the recursive call
        // and again here.
        viewChild.requestLayout();
    }

    //XXX CardView Or FrameLayout Width
    public static void setChildWidthForCardLayout(View viewChild, int viewWidthLogicalPixels, boolean isPixel) {
        // Mirrors setChildHeightForCardLayout with width and height swapped.
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;
            switch (viewWidthLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    flParams.width = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    flParams.width = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    if (isPixel) {
                        flParams.width = MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels);
                    } else {
                        flParams.width = viewWidthLogicalPixels;
                    }
                    break;
            }
        } else {
            // The swap drops margins and gravity; the height is kept from the old params, or set
            // to WRAP_CONTENT when there are none, and the width set here is provisional until the
            // recursive call maps sentinels and scaling.
            if (viewChild.getLayoutParams() == null) {
                if (isPixel) {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels), LayoutParams.WRAP_CONTENT));
                } else {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(viewWidthLogicalPixels, LayoutParams.WRAP_CONTENT));
                }
            } else {
                if (isPixel) {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels), viewChild.getLayoutParams().height));
                } else {
                    viewChild.setLayoutParams(new FrameLayout.LayoutParams(viewWidthLogicalPixels, viewChild.getLayoutParams().height));
                }
            }
            setChildWidthForCardLayout(viewChild, viewWidthLogicalPixels, isPixel);
        }
        viewChild.requestLayout();
    }




    // XXX RelativeLayout 设置Child Height
    public static void setChildHeightForRelativeLayout(View viewChild, int viewHeightLogicalPixels, boolean isPixel) {
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            // Editing in place keeps the child's RelativeLayout rules and margins.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
            switch (viewHeightLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    relativeParams.height = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    relativeParams.height = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    if (isPixel) {
                        relativeParams.height = MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels);
                    } else {
                        relativeParams.height = viewHeightLogicalPixels;
                    }
                    break;
            }
        } else {
            // Fresh params set both sides to MATCH_PARENT and carry no rules or margins; the
            // recursive call then sets only the height, so the width stays MATCH_PARENT. Example:
            // a child holding LinearLayout params of width 100, called with height 40 and isPixel
            // at density 2, ends with width MATCH_PARENT and height 80.
            viewChild.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setChildHeightForRelativeLayout(viewChild, viewHeightLogicalPixels, isPixel);
        }
        viewChild.requestLayout();
    }

    // XXX RelativeLayout 设置Child Width
    public static void setChildWidthForRelativeLayout(View viewChild, int viewWidthLogicalPixels, boolean isPixel) {
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
            switch (viewWidthLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    relativeParams.width = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    relativeParams.width = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    if (isPixel) {
                        relativeParams.width = MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels);
                    } else {
                        relativeParams.width = viewWidthLogicalPixels;
                    }
                    break;
            }
        } else {
            // The same swap leaves the height at MATCH_PARENT after the recursive call sets the
            // width.
            viewChild.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setChildWidthForRelativeLayout(viewChild, viewWidthLogicalPixels, isPixel);
        }
        viewChild.requestLayout();
    }

    // XXX LinearLayout HorizontalDirection Width
    public static void setChildWidthForHorizontalLayout(View viewChild, int viewWidthLogicalPixels, boolean isPixel) {
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            switch (viewWidthLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    // Width is the main axis of a horizontal LinearLayout: width 0 with weight 1
                    // gives the child a share of the row's leftover space rather than the whole
                    // parent width.
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                    break;
                case LENGTH_PREFERRED:
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    // Weight is reset to 0 here and in the numeric case, so a child that earlier
                    // filled the row stops stretching.
                    layoutParams.weight = 0;
                    break;
                default:
                    if (isPixel) {
                        // Example: 100 with isPixel at density 3 gives width 300 and weight 0.
                        layoutParams.width = MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels);
                    } else {
                        layoutParams.width = viewWidthLogicalPixels;
                    }
                    layoutParams.weight = 0;
                    break;
            }
            // Layout is requested only in this branch; the else branch gets it through the
            // recursive call.
            viewChild.requestLayout();
        } else {
            // Fresh params are width 0, height 0 and weight 1, so the height stays 0 until the
            // height setter runs; margins and gravity from the old params are lost.
            viewChild.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
            setChildWidthForHorizontalLayout(viewChild, viewWidthLogicalPixels, isPixel);
        }
    }

    // XXX LinearLayout HorizontalDirection Height
    public static void setChildHeightForHorizontalLayout(View viewChild, int viewHeightLogicalPixels, boolean isPixel) {
        // Height is the cross axis of a horizontal LinearLayout, so fill maps to MATCH_PARENT and
        // the weight is left untouched.
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            switch (viewHeightLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    if (isPixel) {
                        layoutParams.height = MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels);
                    } else {
                        layoutParams.height = viewHeightLogicalPixels;
                    }
                    break;
            }
            viewChild.requestLayout();
        } else {
            // After the swap the width is 0 with weight 1, so the child shares the row's leftover
            // space until the width setter changes it.
            viewChild.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
            setChildHeightForHorizontalLayout(viewChild, viewHeightLogicalPixels, isPixel);
        }
    }

    // XXX LinearLayout VerticalDirection Width
    public static void setChildWidthForVerticalLayout(View viewChild, int viewWidthLogicalPixels, boolean isPixel) {
        // Width is the cross axis of a vertical LinearLayout, so the weight is left as is.
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            switch (viewWidthLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    break;
                case LENGTH_PREFERRED:
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    if (isPixel) {
                        layoutParams.width = MeasurementUtils.calculatePixels(viewChild, viewWidthLogicalPixels);
                    } else {
                        layoutParams.width = viewWidthLogicalPixels;
                    }
                    break;
            }
            viewChild.requestLayout();
        } else {
            // After the swap the height is 0 with weight 1, which in a vertical LinearLayout gives
            // the child a share of the column's leftover height until the height setter runs.
            viewChild.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
            setChildWidthForVerticalLayout(viewChild, viewWidthLogicalPixels, isPixel);
        }
    }

    // XXX LinearLayout VerticalDirection Height
    public static void setChildHeightForVerticalLayout(View viewChild, int viewHeightLogicalPixels, boolean isPixel) {
        ViewGroup.LayoutParams params = viewChild.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            switch (viewHeightLogicalPixels) {
                case LENGTH_FILL_PARENT:
                    // Height is the main axis here, so fill uses height 0 and weight 1, as the
                    // horizontal width setter does.
                    layoutParams.height = 0;
                    layoutParams.weight = 1;
                    break;
                case LENGTH_PREFERRED:
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    layoutParams.weight = 0;
                    break;
                default:
                    if (isPixel) {
                        layoutParams.height = MeasurementUtils.calculatePixels(viewChild, viewHeightLogicalPixels);
                    } else {
                        layoutParams.height = viewHeightLogicalPixels;
                    }
                    // Clears a weight left from an earlier fill or from swapped-in params, so the
                    // fixed height is not stretched.
                    layoutParams.weight = 0;
                    break;
            }
            viewChild.requestLayout();
        } else {
            // The swap leaves the width at 0 until the width setter runs, because weight affects
            // only height in a vertical layout.
            viewChild.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
            setChildHeightForVerticalLayout(viewChild, viewHeightLogicalPixels, isPixel);
        }
    }


}
