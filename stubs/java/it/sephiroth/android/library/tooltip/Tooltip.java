/*
 * Stand-in for the Tooltip library, which no package registry serves: a PopupWindow holding a
 * TextView, placed beside its anchor by gravity. A touch anywhere dismisses it and is consumed;
 * the close delay dismisses it too. No arrow is drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    /**
     * Side of the anchor the tooltip shows on; CENTER lays it over the anchor's middle.
     */
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    /**
     * TOUCH_ANYWHERE_CONSUME, the only policy: a touch inside or outside closes it and goes no
     * further.
     */
    public enum ClosePolicy { TOUCH_ANYWHERE_CONSUME }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class Builder {
        View mAnchor;
        Gravity mGravity = Gravity.BOTTOM;
        long mCloseDelay;
        CharSequence mText;
        int mMaxWidth;

        public Builder anchor(View view, Gravity gravity) {
            mAnchor = view;
            mGravity = gravity;
            return this;
        }

        /**
         * A delay of 0 or less leaves the touch as the only way to close it.
         */
        public Builder closePolicy(ClosePolicy policy, long ms) {
            mCloseDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * Accepted for the library's sake; the stand-in draws no arrow.
         */
        public Builder withArrow(boolean withArrow) {
            return this;
        }

        /**
         * In pixels; 0 or less leaves the screen width as the only limit.
         */
        public Builder maxWidth(int maxWidth) {
            mMaxWidth = maxWidth;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        final Builder mBuilder;
        final PopupWindow mPopup;
        final Handler mHandler = new Handler(Looper.getMainLooper());
        final Runnable mCloser = new Runnable() {
            @Override
            public void run() {
                mPopup.dismiss();
            }
        };

        TooltipView(Context context, Builder builder) {
            mBuilder = builder;
            TextView textView = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(0xE0303030);
            textView.setTextColor(Color.WHITE);
            textView.setText(builder.mText);
            if (builder.mMaxWidth > 0) {
                textView.setMaxWidth(builder.mMaxWidth);
            }
            mPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopup.setOutsideTouchable(true);
            // Focusable and touch modal: every touch reaches this window, inside it or not.
            mPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                        mPopup.dismiss();
                    }
                    return true;
                }
            });
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mHandler.removeCallbacks(mCloser);
                }
            });
        }

        public void show() {
            View anchor = mBuilder.mAnchor;
            View content = mPopup.getContentView();
            int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
            content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0] + (anchor.getWidth() - width) / 2;
            int y = location[1] + (anchor.getHeight() - height) / 2;
            switch (mBuilder.mGravity) {
                case LEFT:
                    x = location[0] - width;
                    break;
                case RIGHT:
                    x = location[0] + anchor.getWidth();
                    break;
                case TOP:
                    y = location[1] - height;
                    break;
                case BOTTOM:
                    y = location[1] + anchor.getHeight();
                    break;
                default:
                    break;
            }
            mPopup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            if (mBuilder.mCloseDelay > 0) {
                mHandler.postDelayed(mCloser, mBuilder.mCloseDelay);
            }
        }
    }
}
