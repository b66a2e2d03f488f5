/*
 * Turns touch events on a view into swipe calls on the main activity. onTouch passes each event to
 * a GestureDetector. Its fling handler picks the dominant axis and direction and calls the
 * matching swipe method, which forwards to the activity.
 */
package app.roster;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.mivarix.MeinDienstplan.MainActivity;

public class SwipeListener implements View.OnTouchListener {

    private GestureDetector gestureDetector = null;
    private Context context = null;
    private MainActivity activity = null;

    public SwipeListener(Context context, MainActivity activity) {

        gestureDetector = new GestureDetector(context, new FlingListener());

        this.context = context;
        this.activity = activity;

    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * onTouch returns what the detector returns. Returning false here on the down event
         * reports the touch as unhandled and leaves it to the view's own handling.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

        /**
         * The axis with the larger movement decides, and a swipe needs more than 100 px along it
         * and more than 100 px/s of speed. dx = -150, dy = 40 and velocityX = -300 call swipeLeft;
         * dx = 80 with a smaller dy calls ignore.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result = false;
            try {

                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();

                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > 100
                            && Math.abs(velocityX) > 100) {
                        if (dx > 0) {
                            result = swipeRight();
                        } else {
                            result = swipeLeft();
                        }
                    } else {
                        result = ignore();
                    }
                } else {
                    if (Math.abs(dy) > 100
                            && Math.abs(velocityY) > 100) {
                        if (dy > 0) {
                            result = swipeDown();
                        } else {
                            result = swipeUp();
                        }
                    } else {
                        result = ignore();
                    }
                }
            } catch (Exception e) {
                // Any exception is printed, and the fling then counts as unhandled.
                e.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean ignore() {
        return false;
    }

    /**
     * Each swipe method returns false after notifying the activity, so a recognised fling is still
     * reported to the view as unhandled.
     */
    public boolean swipeRight() {
        activity.onSwipeRight();

        return false;
    }

    public boolean swipeLeft() {
        activity.onSwipeLeft();

        return false;
    }

    public boolean swipeDown() {
        activity.onSwipeDown();

        return false;
    }

    public boolean swipeUp() {
        activity.onSwipeUp();
        return false;
    }
}
