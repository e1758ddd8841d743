/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch handlers
 * return false without calling the base class, so the pager neither intercepts nor consumes
 * gestures.
 */
package activity.edit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EditCustomViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public EditCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled ? super.onTouchEvent(event) : false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled ? super.onInterceptTouchEvent(event) : false;

    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }

}
